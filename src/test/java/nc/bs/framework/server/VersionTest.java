/*
 * Starts a server over an empty module m1 and reads the meta version, then stops it. It moves
 * module.xml's modification time 10 s later, starts again and checks that the version differs.
 */
package nc.bs.framework.server;

import static org.junit.Assert.assertFalse;

import java.io.File;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.common.IMetaVersionService;

import org.junit.Test;

/**
 * S9: the meta version changes when a module changes.
 */
public class VersionTest {

	@Test
	public void version() throws Exception {
		File home = TestHome.newHome();
		File xml = TestHome.module(home, "m1", "");
		BusinessAppServer server = TestHome.start(home);
		String v1 = NCLocator.getInstance().lookup(IMetaVersionService.class).getVersion();
		server.stop();
		xml.setLastModified(xml.lastModified() + 10000);
		TestHome.start(home);
		String v2 = NCLocator.getInstance().lookup(IMetaVersionService.class).getVersion();
		server.stop();
		assertFalse(v1.equals(v2));
	}
}
