package nc.bs.framework.mx;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPanel;

import nc.bs.framework.ds.PhysicalDataSource;
import nc.bs.framework.execute.Executor;
import nc.bs.framework.mx.jdbc.SqlMonitorParam;
import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.ThreadTracer;
import nc.bs.framework.server.TestHome;
import nc.bs.framework.tool.MonitorInfoFrame;
import nc.bs.framework.tool.MonitorInfoText;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** M1, M3, M5 (its panel), M6 against the web app in Jetty on 127.0.0.1. */
public class MonitorWebTest {

	/**
	 * Started once in start and stopped in stop for all tests.
	 */
	private static Server jetty;

	/**
	 * port stays null until start reads the bound port; post and the monitor tools build their
	 * URLs from host and port.
	 */
	private static String host = "127.0.0.1", port;

	@BeforeClass
	public static void start() throws Exception {
		File home = TestHome.newHome();
		TestHome.write(home, "ierp/bin/prop.xml", "<root><isEncode>false</isEncode><dataSource><dataSourceName>ds1</dataSourceName>"
				+ "<databaseUrl>jdbc:h2:mem:web</databaseUrl><user>sa</user><password>pw</password>"
				+ "<driverClassName>org.h2.Driver</driverClassName></dataSource></root>");
		// Port 0 lets the system pick a free port; the real one is read from the connector after
		// start.
		jetty = new Server(new InetSocketAddress(host, 0));
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
		// Points the web app at the temporary NC home written above.
		ctx.setInitParameter("nc.server.location", home.getPath());
		// Parent-first loading makes the web app use the test's own classes, so static fields the
		// servlets set are the ones the test asserts on.
		ctx.setParentLoaderPriority(true);
		jetty.setHandler(ctx);
		jetty.start();
		port = String.valueOf(((ServerConnector) jetty.getConnectors()[0]).getLocalPort());
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
	}

	/**
	 * Writes obj into the request body and deserializes one object from the response; the output
	 * stream is closed before the response is read, and the 10 s read timeout bounds a servlet
	 * that never answers.
	 */
	private static Object post(String name, Object obj) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/service/" + name)
				.openConnection();
		c.setDoOutput(true);
		c.setReadTimeout(10000);
		ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream());
		out.writeObject(obj);
		out.close();
		return new ObjectInputStream(c.getInputStream()).readObject();
	}

	@Test
	public void m1MxServlet() throws Exception {
		// Boolean.TRUE switches SQL debug logging on and the servlet replies with null.
		assertNull(post("mxservlet", Boolean.TRUE));
		assertTrue(SqlMonitorParam.log.isDebugEnabled());
		// The timeout 7 comes back as timeThreshold, and afterwards the client filter also matches
		// an arbitrary address such as 10.2.3.4.
		SQLP sqlp = new SQLP();
		sqlp.setTimeout(7);
		assertNull(post("mxservlet", sqlp));
		assertEquals(7, SqlMonitorParam.timeThreshold);
		assertTrue(SqlMonitorParam.clientFilter.matcher("10.2.3.4").matches());
		// The JVM entry's message has five tab-separated fields.
		IEntry jvm = (IEntry) post("mxservlet", Entry.JVM);
		assertEquals(5, jvm.getMessage().trim().split("\t").length);
		assertTrue(((IEntry) post("mxservlet", Entry.DBConnect)).getMessage().contains("ds1"));
		assertNull(post("mxservlet", Boolean.FALSE));
		assertFalse(SqlMonitorParam.log.isDebugEnabled());
		// Reset so the threshold set here does not carry into later tests.
		SqlMonitorParam.timeThreshold = 0;
	}

	@Test
	public void m3MonitorServlet() throws Exception {
		// running signals that the worker has recorded its event; done releases it, and the
		// finally block counts it down so the worker does not wait out its 10 s.
		final CountDownLatch running = new CountDownLatch(1), done = new CountDownLatch(1);
		new Executor(new Runnable() {
			public void run() {
				ThreadTracer.getInstance().updateEvent("m3 waiting");
				running.countDown();
				try {
					done.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}, "m3-worker").start();
		try {
			assertTrue(running.await(10, TimeUnit.SECONDS));
			// QUERY returns the thread report; the regex needs the worker's name and its event on
			// one line.
			String all = (String) post("monitorservlet", new RequestEntry("QUERY"));
			assertTrue(all, all.matches("(?s).*m3-worker[^\n]*m3 waiting.*"));
			assertTrue((Integer) post("monitorservlet", new RequestEntry("THREADPOOLUSED")) >= 1);
			// With generous limits CHECK leaves the idle worker out; with the SQL-count limit at
			// -1 the same worker is reported.
			RequestEntry check = new RequestEntry("CHECK");
			check.setCheckCosttime(600000);
			check.setCheckMaxCountofSql(100);
			check.setCheckMaxCostSql(600000);
			assertFalse(((String) post("monitorservlet", check)).contains("m3-worker"));
			check.setCheckMaxCountofSql(-1);
			assertTrue(((String) post("monitorservlet", check)).contains("m3-worker"));
		} finally {
			done.countDown();
		}
	}

	@Test
	public void m5MonitorPanel() throws Exception {
		JList list = new JList(Entry.values());
		list.setSelectedValue(Entry.JVM, false);
		MonitorInfoFrame panel = new MonitorInfoFrame(host, port, list);
		// Buttons are found by position in the frame's first child panel: 0 turns tracing on, 1
		// turns it off, and two clicks on 3 leave two CRLF-separated lines in the text area.
		JPanel buttons = (JPanel) panel.getComponent(0);
		((AbstractButton) buttons.getComponent(0)).doClick();
		assertTrue(SqlMonitorParam.log.isDebugEnabled());
		((AbstractButton) buttons.getComponent(3)).doClick();
		((AbstractButton) buttons.getComponent(3)).doClick();
		assertEquals(2, panel.getMonTextAre().getText().split("\r\n").length);
		((AbstractButton) buttons.getComponent(1)).doClick();
		assertFalse(SqlMonitorParam.log.isDebugEnabled());
	}

	@Test
	public void m6ConsoleMonitor() throws Exception {
		// Runs select 42 on ds1 before the console monitor starts, so the SQL log it prints holds
		// this statement.
		Connection con = new PhysicalDataSource("ds1").getConnection();
		// System.out is replaced by a UTF-8 buffer only around main; finally restores it and
		// closes the connection.
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// MonitorInfoText takes its server URL, object, round count and interval from these system
		// properties.
		System.setProperty("nc.monitor.url", "http://" + host + ":" + port);
		System.setProperty("nc.monitor.obj", "SQLLOG");
		System.setProperty("nc.monitor.count", "1");
		System.setProperty("nc.monitor.interval", "1");
		try {
			con.createStatement().executeQuery("select 42");
			System.setOut(new PrintStream(buf, true, "UTF-8"));
			MonitorInfoText.main(new String[0]);
		} finally {
			System.setOut(stdout);
			con.close();
		}
		String text = buf.toString("UTF-8");
		// The output needs the log header with count 1 and the statement ending in CRLF; tracing
		// must be off again when main returns.
		assertTrue(text, text.contains("SQL Log:(1)") && text.contains("SQL:select 42\r\n"));
		assertFalse(SqlMonitorParam.log.isDebugEnabled());
	}

	/** An unknown obj fails the loop; the closing request still switches tracing off. */
	@Test
	public void consoleMonitorUnknownObj() throws Exception {
		// Same settings as m6 except for an object name the monitor does not know.
		System.setProperty("nc.monitor.url", "http://" + host + ":" + port);
		System.setProperty("nc.monitor.obj", "FOO");
		System.setProperty("nc.monitor.count", "1");
		System.setProperty("nc.monitor.interval", "1");
		MonitorInfoText.main(new String[0]);
		assertFalse(SqlMonitorParam.log.isDebugEnabled());
	}
}
