package nc.vo.jcom.env;

/**
 * Probes of the running environment.
 */
public class EnvironmentUtil {

	/**
	 * True when the WebSphere admin classes can be loaded.
	 */
	public static boolean isRunningInWebSphere() {
		try {
			Class.forName("com.ibm.websphere.management.AdminServiceFactory");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * True when the JVM is at least Java 1.version (e.g. 6 for Java 6).
	 */
	public static boolean isCompatible(int version) {
		String spec = System.getProperty("java.specification.version");
		// "1.8" becomes 8 and "11" stays 11, so both numbering schemes compare alike.
		if (spec.startsWith("1."))
			spec = spec.substring(2);
		int dot = spec.indexOf('.');
		return Integer.parseInt(dot < 0 ? spec : spec.substring(0, dot)) >= version;
	}
}
