/*
 * Starts a server on a home with an empty public module m1 and drives its MBeans through the
 * platform MBean server. It reads the server's attributes, sets the modules monitor's scan
 * interval and hot deploy, and undeploys and then redeploys m1 through the deployer. After stop
 * and destroy, the server MBean must no longer be registered.
 */
package nc.bs.framework.jmx;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import nc.bs.framework.server.BusinessAppServer;
import nc.bs.framework.server.TestHome;

import org.junit.Test;

/** M4: the started server is in the platform MBean server and its MBeans' operations work. */
public class JmxExportTest {

	@Test
	public void serverExportedAtStart() throws Exception {
		File home = TestHome.newHome();
		TestHome.module(home, "m1", "<public/>");
		// The module folder URL is taken before start, for redeploying after the undeploy.
		URL url = new File(home, "modules/m1").toURI().toURL();
		BusinessAppServer server = TestHome.start(home);
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName srv = new ObjectName("nc.framework:type=container,name=BizAppServer");
		try {
			assertEquals(server.getServerName(), mbs.getAttribute(srv, "ServerName"));
			assertEquals(Boolean.TRUE, mbs.getAttribute(srv, "Single"));
			assertEquals(server.getServerName(), mbs.getAttribute(srv, "MasterServerName"));

			ObjectName mon = new ObjectName("nc.framework:type=monitor,name=ModulesMonitor");
			// Setting the attribute through JMX must change the monitor object itself.
			mbs.setAttribute(mon, new Attribute("ScanInterval", 4321L));
			assertEquals(4321L, server.getMonitor().getScanInterval());
			mbs.invoke(mon, "enableHotDeploy", null, null);
			assertEquals(Boolean.TRUE, mbs.getAttribute(mon, "EnableHotDeploy"));

			ObjectName dep = new ObjectName("nc.framework:type=deployer,name=ModuleDeployer");
			String[] sig = { URL.class.getName() };
			URL deployed = server.getContainer("m1").getUrl();
			// Undeploy takes the URL the container reports, while deploy takes the folder URL; the
			// signature names URL for both.
			mbs.invoke(dep, "undeploy", new Object[] { deployed }, sig);
			assertNull(server.getContainer("m1"));
			mbs.invoke(dep, "deploy", new Object[] { url }, sig);
			assertNotNull(server.getContainer("m1"));
		} finally {
			server.stop();
			server.destroy();
		}
		assertFalse(mbs.isRegistered(srv));
	}
}
