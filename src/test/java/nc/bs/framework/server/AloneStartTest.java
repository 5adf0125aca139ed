package nc.bs.framework.server;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import nc.bs.framework.core.State;
import nc.bs.framework.core.service.ITimeSync;
import nc.bs.framework.test.AloneTestCase;

/**
 * S1: the in-process start as AloneTestCase does it, over an NC home with prop.xml and modules
 * (one nested) of two priorities; every test gets a started server and a locator.
 */
public class AloneStartTest extends AloneTestCase {

	static {
		// The static block runs before any setUp, so nc.server.location already points at this
		// home when AloneTestCase starts the server.
		try {
			File home = TestHome.newHome();
			TestHome.write(home, "ierp/bin/prop.xml", "<root><domain><server><name>server</name>"
					+ "<http><address>127.0.0.1</address><port>8080</port></http></server></domain></root>");
			String rec = "<private><component><implementation>" + Recorder.class.getName()
					+ "</implementation></component></private>";
			// b is nested under group and has priority 5, so it starts before a with priority 50;
			// Recorder sees the order [b, a].
			TestHome.write(home, "modules/group/b/META-INF/module.xml", "<module name=\"b\" priority=\"5\">" + rec
					+ "</module>");
			TestHome.write(home, "modules/a/META-INF/module.xml", "<module name=\"a\" priority=\"50\">" + rec
					+ TestHome.publicComponent("", ITimeSync.class.getName(), "nc.bs.framework.core.service.TimeSyncImpl")
					+ "</module>");
			System.setProperty("nc.server.location", home.getPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void testFirst() {
		check();
	}

	public void testSecond() {
		check();
	}

	private void check() {
		assertEquals(State.RUNING, getServer().getState());
		assertEquals("server", getServer().getConfiguration().getServerConf().getName());
		assertEquals(50, getServer().getContainer("a").getPriority());
		// Recorder.started is static and keeps growing across starts in one JVM, so only its last
		// two entries are checked.
		int n = Recorder.started.size();
		assertEquals("[b, a]", Recorder.started.subList(n - 2, n).toString());
		assertTrue(getLocator().lookup(ITimeSync.class).sync() > 0);
	}

	/** A case whose setUp finds the server already running, started by another case, gets a locator too. */
	public void testServerRunning() throws Exception {
		// A second case set up while the server already runs must still get a locator.
		AloneStartTest other = new AloneStartTest();
		other.setUp();
		assertNotNull(other.getLocator());
	}

	/** The stop also ends the message threads that wait in the topic, so the JVM can end. */
	public void testShutdownHook() throws InterruptedException {
		// The hook's run is called directly on this thread, so the stop has finished before the
		// asserts.
		new ShutdownThread(getServer()).run();
		assertEquals(State.NOT_INIT, getServer().getState());
		assertNull(getServer().getContainer("a"));
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// Every thread still waiting in ClusterMessageTopic.consume must end within 5 s.
			if (Arrays.toString(e.getValue()).contains("ClusterMessageTopic.consume")) {
				e.getKey().join(5000);
				assertFalse(e.getKey().isAlive());
			}
		}
	}
}
