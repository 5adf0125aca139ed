/*
 * Runs CodeSynServlet in embedded Jetty over a generated NC home and drives it with the client's
 * DownloadService, NCClassLoader and VIDManager. start compiles two small classes, places one as a
 * loose class file and the other inside a jar, adds a resource and an extra scan root, and starts
 * the servlet so that it initializes during startup. Tests run in name order and share the
 * servlet's cache and the client folder: y1 raises pids that later tests read back, and y3's
 * downloads are what y4 and y5 work on.
 */
package nc.bs.framework.codesync.client;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.VID;
import nc.bs.framework.codesync.CodeSynServlet;
import nc.bs.framework.codesync.VIDCache;
import nc.bs.framework.common.RuntimeEnv;

/**
 * Y1-Y3: CodeSynServlet in an embedded Jetty over an NC home under a folder named "resources-home"
 * (a name the package naming must not trip on), the client downloading into another folder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CodeSyncTest {

	/**
	 * tmp holds the sources, compiled output, server home and client folder; stop deletes all of
	 * it.
	 */
	static File tmp, home, base;
	static Server jetty;
	static String url;

	@BeforeClass
	public static void start() throws Exception {
		tmp = Files.createTempDirectory("cs").toFile();
		home = new File(tmp, "resources-home");
		base = new File(tmp, "client/code");
		File src = new File(tmp, "src/demo"), out = new File(tmp, "out");
		write(new File(src, "Hello.java"), "package demo.pkg; public class Hello { public String toString() { return \"hello\"; } }");
		write(new File(src, "Foo.java"), "package demo.jar; public class Foo {}");
		out.mkdirs();
		// getSystemJavaCompiler returns null on a runtime without a compiler, so this needs a JDK.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
				new File(src, "Hello.java").getPath(), new File(src, "Foo.java").getPath());
		File cls = new File(home, "modules/demo/classes/demo/pkg/Hello.class");
		cls.getParentFile().mkdirs();
		// Hello is served as a loose class file under the module's classes folder, and Foo only
		// from inside lib/demo.jar.
		Files.copy(new File(out, "demo/pkg/Hello.class").toPath(), cls.toPath());
		new File(home, "modules/demo/lib").mkdirs();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(home, "modules/demo/lib/demo.jar")))) {
			jar.putNextEntry(new ZipEntry("demo/jar/Foo.class"));
			jar.write(Files.readAllBytes(new File(out, "demo/jar/Foo.class").toPath()));
		}
		write(new File(home, "resources/res/a.properties"), "a=1");
		write(new File(home, "extra/cfg/c.xml"), "<c/>");
		// CodeScanPaths adds extra as a scan root, which is where the cfg package that y1 and y2
		// query comes from.
		write(new File(home, "ierp/bin/connector.properties"), "CodeScanPaths=extra");
		new File(home, "bin").mkdirs();
		System.setProperty("nc.server.location", home.getPath());
		// The location is set both as a system property and in RuntimeEnv, so code that reads
		// either one finds the home.
		RuntimeEnv.getInstance().setProperty("nc.server.location", home.getPath());
		System.setProperty("nc.codesync.filebase", base.getPath());

		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		// No port is set, so Jetty picks a free one, which is read back after start.
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setResourceBase(tmp.getPath());
		ServletHolder holder = new ServletHolder(CodeSynServlet.class);
		// Init order 0 makes the servlet initialize during jetty.start, so its scan and
		// pkgvid.cache exist before the first test.
		holder.setInitOrder(0);
		context.addServlet(holder, ServiceConfig.getCodeSyncServletURL());
		jetty.setHandler(context);
		jetty.start();
		url = "http://127.0.0.1:" + connector.getLocalPort() + ServiceConfig.getCodeSyncServletURL();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		System.clearProperty("nc.server.location");
		System.clearProperty("nc.codesync.filebase");
		// Reverse order puts children before their folders, so each folder is already empty when
		// it is deleted.
		Files.walk(tmp.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	static VID vid(String pkg) throws Exception {
		// Each queried package must map to exactly one VID.
		VID[] vids = (VID[]) DownloadService.post(url, "TYPE=downloadSpecificPVID&packageName=" + pkg);
		assertEquals(1, vids.length);
		return vids[0];
	}

	@Test(timeout = 60000)
	public void y1Scan() throws Exception {
		assertTrue(new File(home, "bin/pkgvid.cache").isFile());
		// The location prefix follows where the package was found: P: for a loose class, NL plus
		// the jar name for a jar in lib, and NR for a resource.
		assertTrue(vid("demo.pkg").getLocation().startsWith("P:"));
		assertEquals("NLdemo.jar", vid("demo.jar").getLocation());
		assertTrue(vid("res").getLocation().startsWith("NR"));
		assertEquals("0", vid("cfg").getPid());
		assertEquals("0", vid("demo.pkg").getPid());

		File cls = new File(home, "modules/demo/classes/demo/pkg/Hello.class");
		// Moving the class and jar times 10 s later makes the rescan raise their pids from 0 to 1,
		// while the untouched resource stays at 0.
		cls.setLastModified(cls.lastModified() + 10000);
		File jar = new File(home, "modules/demo/lib/demo.jar");
		jar.setLastModified(jar.lastModified() + 10000);
		assertEquals("COMPLETE", DownloadService.post(url, "TYPE=rescan"));
		assertEquals("1", vid("demo.pkg").getPid());
		assertEquals("1", vid("demo.jar").getPid());
		assertEquals("0", vid("res").getPid());

		// With scanning off, a fresh init after the cache is cleared must still restore pid 1
		// rather than start over at 0.
		System.setProperty("nc.code.scan", "false");
		try {
			VIDCache.getInstance().getVIDCache().clear();
			new CodeSynServlet().init();
		} finally {
			System.clearProperty("nc.code.scan");
		}
		assertEquals("1", vid("demo.pkg").getPid());
	}

	@Test(timeout = 60000)
	public void y2VersionLists() throws Exception {
		Map<String, VID[]> all = (Map<String, VID[]>) DownloadService.post(url, "TYPE=downloadPVIDs");
		assertEquals(vid("demo.pkg").getLocation(), all.get("demo.pkg")[0].getLocation());
		assertTrue(all.keySet().containsAll(Arrays.asList("demo.jar", "res", "cfg")));
		// Sending back the digest of the map just received returns an empty map, and an unknown
		// package returns null.
		String digest = URLEncoder.encode(DownloadService.getDigest(all), "UTF-8");
		assertTrue(((Map) DownloadService.post(url, "TYPE=downloadPVIDs&digest=" + digest)).isEmpty());
		assertNull(DownloadService.post(url, "TYPE=downloadSpecificPVID&packageName=no.such"));
	}

	@Test(timeout = 60000)
	public void y3Download() throws Exception {
		// Loads the version lists into the client; the loader then fetches classes on demand into
		// base.
		DownloadService.initVID(url);
		ClassLoader loader = NCClassLoader.getNCClassLoader(base.getPath(), null);
		assertEquals("hello", loader.loadClass("demo.pkg.Hello").newInstance().toString());
		assertTrue(new File(base, "demo/pkg/Hello.class").isFile());
		// Foo comes from the downloaded jar but is defined by the same loader.
		assertSame(loader, loader.loadClass("demo.jar.Foo").getClassLoader());
		assertTrue(new File(base, "lib/demo.jar").isFile());

		// An empty task queued behind the saves already on workQueue; waiting for it lets them
		// finish before the VID files are read.
		FutureTask<Object> saved = new FutureTask<Object>(new Runnable() {
			public void run() {
			}
		}, null);
		VIDManager.getInstance().workQueue.execute(saved);
		saved.get();
		assertTrue(((Map) Util.readFromFile(Consts.VIDFILEPATH)).containsKey("demo.pkg"));
		assertEquals(vid("demo.jar").getPid(), ((Map) Util.readFromFile(Consts.VIDJARPATH)).get("demo.jar"));
		// The class file maps each package to its location and then to a pid.
		Map<String, Map<String, String>> cls = Util.readFromFile(Consts.VIDCLSPATH);
		assertEquals(vid("demo.pkg").getPid(), cls.get("demo.pkg").get(vid("demo.pkg").getLocation()));

		// An unknown TYPE gets an empty body, so the first read returns end of stream.
		HttpURLConnection con = (HttpURLConnection) new URL(url + "?TYPE=nothing").openConnection();
		try (InputStream in = con.getInputStream()) {
			assertEquals(-1, in.read());
		}
	}

	/** A file that cannot be written fails its download and stays stale; a class looked up in a jar leaves the jar closed. */
	@Test(timeout = 60000)
	public void y4ClientFiles() throws Exception {
		// A folder created where res/a.properties must go makes that file unwritable.
		new File(base, "res/a.properties/x").mkdirs();
		assertThrows(ClassNotFoundException.class, () -> DownloadService.downloadClassFIle("res", Arrays.asList(vid("res")), "res.a", 1));
		// The failed download leaves res unrecorded in the client's class VIDs, so it stays stale.
		assertNull(VIDManager.getInstance().getClientCLSVid().get("res"));

		File jar = new File(base, "lib/demo.jar");
		assertNull(Util.loadClassBytes("demo.jar.None", jar.getPath()));
		// /proc/self/fd lists the open files of this process; the check is skipped where it does
		// not exist. No descriptor may point at the jar.
		assumeTrue(new File("/proc/self/fd").isDirectory());
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(jar.getCanonicalPath(), fd.getCanonicalPath());
	}

	/** A save waits while another thread holds the map it saves, and then holds that thread's update. */
	@Test(timeout = 60000)
	public void y5SaveLocksTheMap() throws Exception {
		Map<String, String> jars = VIDManager.getInstance().getClientJarVid();
		FutureTask<Object> saved = new FutureTask<Object>(() -> {}, null);
		// While this thread holds the map's monitor, the queued save cannot run, so the no-op task
		// behind it stays undone through the 500 ms sleep.
		synchronized (jars) {
			VIDManager.getInstance().saveClientJarVID();
			VIDManager.getInstance().workQueue.execute(saved);
			Thread.sleep(500);
			assertFalse(saved.isDone());
			// This entry is added before the lock is released and must appear in the file once the
			// save runs.
			jars.put("x.jar", "7");
		}
		saved.get();
		assertEquals("7", ((Map) Util.readFromFile(Consts.VIDJARPATH)).get("x.jar"));
	}
}
