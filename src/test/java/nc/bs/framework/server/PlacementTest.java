/*
 * Starts a server over a home whose servicerun.xml places judged.A on "server" and judged.B on
 * "other", both backed by JudgedService. It checks which services start and stop, how
 * IServiceStartJudge answers, and that a LoggingConfigMonitor thread lives only while the server
 * runs.
 */
package nc.bs.framework.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.service.IServiceStartJudge;

import org.junit.After;
import org.junit.Test;

/**
 * S6: servicerun.xml places judged services on servers; LogManageComponent runs the logging
 * config monitor while the server runs.
 */
public class PlacementTest {

	@After
	public void clear() {
		// The logging config of this test would otherwise stay set for later tests in the same
		// JVM.
		System.clearProperty("java.util.logging.config.file");
	}

	@Test
	public void placement() throws Exception {
		File home = TestHome.newHome();
		TestHome.write(home, "ierp/bin/servicerun.xml", "<root><runAt><server>server</server><service>judged.A</service>"
				+ "<server>other</server><service>judged.B</service></runAt></root>");
		String c = "<component name=\"%s\"><implementation>" + JudgedService.class.getName() + "</implementation></component>";
		TestHome.module(home, "m", "<private>" + String.format(c, "judged.A") + String.format(c, "judged.B")
				+ "</private>");
		File logConf = TestHome.write(home, "logging.properties", "");
		System.setProperty("java.util.logging.config.file", logConf.getPath());
		BusinessAppServer server = TestHome.start(home);
		// Only judged.A is placed on this server, so it alone starts and stops.
		assertEquals("[judged.A]", JudgedService.started.toString());
		IServiceStartJudge judge = NCLocator.getInstance().lookup(IServiceStartJudge.class);
		assertFalse(judge.canRun("judged.B"));
		assertTrue(judge.canRun("judged.B", "other"));
		// judged.C appears in no runAt entry, and such a service is allowed to run.
		assertTrue(judge.canRun("judged.C"));
		assertTrue(monitorThreadAlive());
		server.stop();
		assertEquals("[judged.A]", JudgedService.stopped.toString());
		// The monitor may end a little after stop returns, so this waits up to 50 × 100 ms = 5 s.
		for (int i = 0; i < 50 && monitorThreadAlive(); i++)
			Thread.sleep(100);
		assertFalse(monitorThreadAlive());
	}

	private static boolean monitorThreadAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("LoggingConfigMonitor") && t.isAlive())
				return true;
		}
		return false;
	}
}
