package nc.bs.framework.common;

import java.util.Properties;

import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.FrameworkRuntimeException;

/**
 * Finds components by name. getInstance(props) makes the locator named by nc.locator.provider;
 * without it a ClientNCLocator when SERVICEDISPATCH_URL is given, else the in-server
 * RemoteNCLocator. Keys are read from the properties first, then from the system properties.
 */
public abstract class NCLocator {

	public static final String LOCATOR_PROVIDER_PROPERTY = "nc.locator.provider";

	public static final String SERVICEDISPATCH_URL = "SERVICEDISPATCH_URL";

	private static final String CLIENT_LOCATOR = "nc.bs.framework.comn.cli.ClientNCLocator";

	private static final String SERVER_LOCATOR = "nc.bs.framework.server.RemoteNCLocator";

	public static NCLocator getInstance() {
		return getInstance(null);
	}

	public static NCLocator getInstance(Properties props) {
		String cn = getProperty(props, LOCATOR_PROVIDER_PROPERTY);
		if (cn == null)
			cn = getProperty(props, SERVICEDISPATCH_URL) != null ? CLIENT_LOCATOR : SERVER_LOCATOR;
		NCLocator locator;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			locator = (NCLocator) Class.forName(cn, true, loader == null ? NCLocator.class.getClassLoader() : loader)
					.newInstance();
		} catch (Exception e) {
			throw new FrameworkRuntimeException("create locator error: " + cn, e);
		}
		locator.init(props);
		return locator;
	}

	public abstract Object lookup(String name) throws ComponentException;

	@SuppressWarnings("unchecked")
	public <T> T lookup(Class<T> clazz) throws ComponentException {
		return (T) lookup(clazz.getName());
	}

	/**
	 * Called once, right after the locator is made, with the properties given (may be null).
	 */
	protected void init(Properties props) {
	}

	protected static String getProperty(Properties props, String key) {
		String v = props == null ? null : props.getProperty(key);
		return v != null ? v : System.getProperty(key);
	}

}
