package nc.bs.framework;

import java.io.File;

/**
 * Settings of the code synchronisation, read from system properties each time they are asked.
 */
public class ServiceConfig {

	/** The server's base URL, <code>nc.codesync.url</code>, default <code>http://127.0.0.1:8080</code>. */
	public static String getBaseHttpURL() {
		return System.getProperty("nc.codesync.url", "http://127.0.0.1:8080");
	}

	/** The path of <code>CodeSynServlet</code>, <code>nc.codesync.servlet</code>, default <code>/CodeSynServlet</code>. */
	public static String getCodeSyncServletURL() {
		return System.getProperty("nc.codesync.servlet", "/CodeSynServlet");
	}

	/** The client's code folder, <code>nc.codesync.filebase</code>, default <code>nccode</code> in the user's home. */
	public static String getFileBase() {
		return System.getProperty("nc.codesync.filebase", System.getProperty("user.home") + File.separator + "nccode");
	}

	/** The file separator, <code>file.separator</code>. */
	public static String getFileSeparator() {
		return System.getProperty("file.separator", File.separator);
	}

	/** The package of loose files, <code>nc.codesync.defaultpackage</code>, default <code>default</code>. */
	public static String getDefaultPackName() {
		return System.getProperty("nc.codesync.defaultpackage", "default");
	}
}
