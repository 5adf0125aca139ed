/*
 * Builds a home whose module m1 privately declares ITimeSync implemented by TimeSyncImpl, then
 * checks that the inherited locator returns a TimeSyncImpl. The property is set in a static block,
 * so it is in place before any test instance exists.
 */
package nc.bs.framework.server;

import java.io.File;
import java.io.IOException;

import nc.bs.framework.core.service.ITimeSync;
import nc.bs.framework.core.service.TimeSyncImpl;
import nc.bs.framework.test.ModuleAloneTestCase;

/**
 * S2: ModuleAloneTestCase with ModuleNCLocator finds a private component of its module.
 */
public class ModuleLocatorTest extends ModuleAloneTestCase {

	static {
		try {
			File home = TestHome.newHome();
			TestHome.module(home, "m1", "<private><component><interface>" + ITimeSync.class.getName()
					+ "</interface><implementation>" + TimeSyncImpl.class.getName()
					+ "</implementation></component></private>");
			System.setProperty("nc.server.location", home.getPath());
		} catch (IOException e) {
			// IOException is checked and a static initializer cannot throw it, so it is wrapped.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Must match the module name passed to TestHome.module above.
	 */
	protected String getModule() {
		return "m1";
	}

	protected void tearDown() throws Exception {
		server.stop();
	}

	public void testPrivateLookup() {
		assertTrue(locator.lookup(ITimeSync.class) instanceof TimeSyncImpl);
	}
}
