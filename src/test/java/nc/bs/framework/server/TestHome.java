/*
 * Lays out throwaway NC homes in new temp directories and starts BusinessAppServer over them in
 * outjavaee mode. Tests call newHome first, then fill the home with write, module or compile, then
 * call start. The caller stops the returned server itself.
 */
package nc.bs.framework.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import javax.tools.ToolProvider;

/**
 * Writes temporary NC homes for the server tests and starts the in-process server over them.
 */
public class TestHome {

	public static File newHome() throws IOException {
		File home = Files.createTempDirectory("nchome").toFile();
		new File(home, "modules").mkdirs();
		return home;
	}

	public static File write(File home, String path, String text) throws IOException {
		File f = new File(home, path);
		// Missing parent folders are created, so nested paths such as ierp/bin/servicerun.xml can
		// be written into a fresh home.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** modules/name/META-INF/module.xml with these component elements. */
	public static File module(File home, String name, String components) throws IOException {
		return write(home, "modules/" + name + "/META-INF/module.xml", "<module name=\"" + name + "\">" + components
				+ "</module>");
	}

	public static String publicComponent(String attrs, String itf, String impl) {
		// A null itf leaves out the interface element, so the component is declared by
		// implementation only.
		return "<public><component " + attrs + ">" + (itf == null ? "" : "<interface>" + itf + "</interface>")
				+ "<implementation>" + impl + "</implementation></component></public>";
	}

	/** Compiles one class (its full name and source) into dir. */
	public static void compile(File dir, String className, String source) throws IOException {
		// The source goes under its own temp directory at the package path; for example
		// nc.vo.m1.Hello becomes nc/vo/m1/Hello.java.
		File src = write(Files.createTempDirectory("src").toFile(), className.replace('.', '/') + ".java", source);
		dir.mkdirs();
		// The test class path is passed, so the source can use framework and servlet classes.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), "-cp",
				System.getProperty("java.class.path"), src.getPath());
		// A nonzero code means compilation failed; diagnostics go to the standard error stream
		// because null streams were passed.
		if (rc != 0)
			throw new IOException("compile error: " + className);
	}

	public static BusinessAppServer start(File home) throws Exception {
		Properties props = new Properties();
		props.put("nc.server.location", home.getPath());
		props.put("nc.server.mode", "outjavaee");
		BusinessAppServer server = BusinessAppServer.getInstance();
		server.init(props);
		server.start();
		return server;
	}
}
