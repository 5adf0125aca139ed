/*
 * Starts a cluster master with peer server1 set on a port that was just closed, so nothing answers
 * there. A live server manager built with 100 and 100 registers server1 and runs its check thread,
 * and the test waits until no live servers remain. The 90 s timeout fails the test if server1 is
 * never dropped.
 */
package nc.bs.framework.server;

import java.io.File;
import java.net.ServerSocket;

import nc.bs.framework.core.ComponentContext;

import org.junit.Test;

/**
 * L1: the master's check thread unregisters a server whose dispatch URL no longer answers (after
 * the constructor's delays, then five tries 10 s apart).
 */
public class LiveCheckTest {

	@Test(timeout = 90000)
	public void checkThreadDropsDeadServer() throws Exception {
		// Binding port 0 and closing the socket gives a local port that most likely has no
		// listener.
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		File home = TestHome.newHome();
		TestHome.write(home, "ierp/bin/prop.xml", "<root><domain><cluster><name>c</name><mgr><name>server</name>"
				+ "<http><address>127.0.0.1</address><port>1</port></http></mgr><peer><name>server1</name><http>"
				+ "<address>127.0.0.1</address><port>" + closed + "</port></http></peer></cluster></domain></root>");
		BusinessAppServer server = TestHome.start(home);
		LiveServerManagerImpl lsm = new LiveServerManagerImpl(100, 100);
		// The manager needs a component context in the core container before start.
		lsm.setComponentContext(new ComponentContext(server.getContainer(BusinessAppServer.CORE_CONTAINER), "lsm"));
		lsm.start();
		lsm.registServer(new ServerInstance("server1", "i1", null));
		while (lsm.getLiveServers().length > 0)
			Thread.sleep(200);
		lsm.stop();
		server.stop();
	}
}
