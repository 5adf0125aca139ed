package nc.bs.framework.test;

import java.util.Properties;

import junit.framework.TestCase;

import nc.bs.framework.common.NCLocator;

/**
 * Parent of the ISV test cases that run in their own JVM against a running server. The locator's
 * settings are the system properties (so NCLocator.getInstance() follows them); the server is the
 * one at SERVICEDISPATCH_URL, by default the server on 127.0.0.1:8080.
 */
public class AbstractTestCase extends TestCase {

	private static final String DEFAULT_DISPATCH_URL = "http://127.0.0.1:8080/ServiceDispatcherServlet";

	protected Properties props;

	protected void setUp() throws Exception {
		// This is the live system property set, not a copy, so the default below reaches NCLocator
		// and stays for later tests in the same JVM.
		props = System.getProperties();
		if (props.getProperty(NCLocator.SERVICEDISPATCH_URL) == null)
			props.setProperty(NCLocator.SERVICEDISPATCH_URL, DEFAULT_DISPATCH_URL);
	}
}
