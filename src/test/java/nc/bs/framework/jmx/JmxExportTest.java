package nc.bs.framework.jmx;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import nc.bs.framework.server.BusinessAppServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** M4: the started server is in the platform MBean server and its MBeans' operations work. */
public class JmxExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serverExportedAtStart() throws Exception {
		File mod = new File(tmp.getRoot(), "modules/m1/META-INF");
		mod.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(mod, "module.xml"));
		out.write("<module name=\"m1\"><public/></module>".getBytes("UTF-8"));
		out.close();
		URL url = mod.getParentFile().toURI().toURL();
		Properties props = new Properties();
		props.setProperty("nc.server.location", tmp.getRoot().getPath());
		props.setProperty("nc.server.mode", "outjavaee");
		BusinessAppServer server = BusinessAppServer.getInstance();
		server.init(props);
		server.start();
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName srv = new ObjectName("nc.framework:type=container,name=BizAppServer");
		try {
			assertEquals(server.getServerName(), mbs.getAttribute(srv, "ServerName"));
			assertEquals(Boolean.TRUE, mbs.getAttribute(srv, "Single"));
			assertEquals(server.getServerName(), mbs.getAttribute(srv, "MasterServerName"));

			ObjectName mon = new ObjectName("nc.framework:type=monitor,name=ModulesMonitor");
			mbs.setAttribute(mon, new Attribute("ScanInterval", 4321L));
			assertEquals(4321L, server.getMonitor().getScanInterval());
			mbs.invoke(mon, "enableHotDeploy", null, null);
			assertEquals(Boolean.TRUE, mbs.getAttribute(mon, "EnableHotDeploy"));

			ObjectName dep = new ObjectName("nc.framework:type=deployer,name=ModuleDeployer");
			String[] sig = { URL.class.getName() };
			URL deployed = server.getContainer("m1").getUrl();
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
