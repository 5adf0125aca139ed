package nc.bs.framework.common;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide runtime environment: whether this JVM runs the server, the NC home
 * (property nc.server.location), module homes and the business class loader. The server sets
 * these values when it starts.
 */
public class RuntimeEnv {

	public static final String SERVER_LOCATION = "nc.server.location";

	private static final RuntimeEnv instance = new RuntimeEnv();

	private Properties props = new Properties();

	private Map<String, String> moduleHomes = new ConcurrentHashMap<String, String>();

	private volatile boolean runningInServer;

	private volatile ClassLoader bizClassLoader;

	public static RuntimeEnv getInstance() {
		return instance;
	}

	/**
	 * Own properties first, then the system properties.
	 */
	public String getProperty(String key) {
		String v = props.getProperty(key);
		return v != null ? v : System.getProperty(key);
	}

	public void setProperty(String key, String value) {
		props.setProperty(key, value);
	}

	public String getNCHome() {
		return getProperty(SERVER_LOCATION);
	}

	public String getCanonicalNCHome() {
		File home = new File(getNCHome());
		try {
			return home.getCanonicalPath();
		} catch (IOException e) {
			return home.getAbsolutePath();
		}
	}

	public void setModuleHome(String module, String path) {
		moduleHomes.put(module, path);
	}

	public boolean isRunningInServer() {
		return runningInServer;
	}

	public void setRunningInServer(boolean runningInServer) {
		this.runningInServer = runningInServer;
	}

	/**
	 * Threads of a server JVM count as server threads.
	 */
	public boolean isThreadRunningInServer() {
		return runningInServer;
	}

	/**
	 * The loader set by the server, else the thread's context loader.
	 */
	public ClassLoader getBizClassLoader() {
		ClassLoader l = bizClassLoader;
		return l != null ? l : Thread.currentThread().getContextClassLoader();
	}

	public void setBizClassLoader(ClassLoader bizClassLoader) {
		this.bizClassLoader = bizClassLoader;
	}

	public static boolean isRunningInWeblogic() {
		return System.getProperty("weblogic.Name") != null;
	}

	public static boolean isRunningInWebSphere() {
		return System.getProperty("was.install.root") != null;
	}

}
