/*
 * Starts a BusinessAppServer outside Java EE on a home whose prop.xml defines data source ds1,
 * then opens a connection through PhysicalDataSource and checks the monitoring views. DBConnEntry
 * must show one used connection while it is open and none after close. SqlLogEntry must show the
 * current and earlier SQL with the client address taken from the logging MDC. The SQL filter must
 * log only statements from clients matching clientFilter. The finally block restores the static
 * monitor settings and destroys the server.
 */
package nc.bs.framework.ds;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;

import nc.bs.framework.mx.DBConnEntry;
import nc.bs.framework.mx.SqlLogEntry;
import nc.bs.framework.mx.jdbc.SqlMonitorParam;
import nc.bs.framework.server.BusinessAppServer;
import nc.bs.framework.server.TestHome;
import nc.bs.logging.Level;
import nc.bs.logging.Logger;

import org.junit.Test;

/** M2: connections of a prop.xml data source are counted, their SQL kept and logged by the filter. */
public class SqlMonitorTest {

	@Test
	public void connectionsCountedAndSqlKept() throws Exception {
		File home = TestHome.newHome();
		TestHome.write(home, "ierp/bin/prop.xml", "<root><isEncode>false</isEncode><dataSource><dataSourceName>ds1</dataSourceName>"
				+ "<databaseUrl>jdbc:h2:mem:m2</databaseUrl><user>sa</user><password>pw</password>"
				+ "<driverClassName>org.h2.Driver</driverClassName><maxCon>10</maxCon><minCon>1</minCon></dataSource></root>");
		Properties props = new Properties();
		props.setProperty("nc.server.location", home.getPath());
		props.setProperty("nc.server.mode", "outjavaee");
		BusinessAppServer server = BusinessAppServer.getInstance();
		server.init(props);
		final List<String> logged = new ArrayList<String>();
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				logged.add(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// This handler collects what SqlMonitorParam.log writes, so the test can count the logged
		// statements.
		java.util.logging.Logger.getLogger(SqlMonitorParam.class.getName()).addHandler(h);
		try {
			SqlMonitorParam.log.setLevel(Level.DEBUG);
			SqlMonitorParam.clientFilter = Pattern.compile("10\\.1\\..*");
			Logger.putMDC("remoteAddr", "10.1.2.3");
			Logger.putMDC("remotePort", 5555);
			Connection con = new PhysicalDataSource("ds1").getConnection();
			assertEquals("1", usedNoXAConn());
			con.createStatement().executeQuery("select 1");
			PreparedStatement ps = con.prepareStatement("select ?");
			ps.setInt(1, 2);
			ps.executeQuery();
			String sqlLog = new SqlLogEntry().getMessage();
			assertTrue(sqlLog, sqlLog.contains("DataSource:ds1\r\n"));
			assertTrue(sqlLog, sqlLog.contains("ClientAdrees:10.1.2.3 ClientPort:5555\r\nSQL:select ?\r\nHistorySQL:\r\nselect 1\r\n"));
			// One record for each executed statement: select 1 and select ?.
			assertEquals(2, logged.size());
			assertTrue(logged.get(1).contains("select ?"));

			Logger.putMDC("remoteAddr", "127.0.0.1");
			con.createStatement().execute("select 3");
			assertEquals(2, logged.size());
			con.close();
			assertEquals("0", usedNoXAConn());
			assertFalse(new SqlLogEntry().getMessage().contains("ds1"));
		} finally {
			java.util.logging.Logger.getLogger(SqlMonitorParam.class.getName()).removeHandler(h);
			SqlMonitorParam.log.setLevel(Level.OFF);
			SqlMonitorParam.clientFilter = Pattern.compile(".*");
			Logger.reset();
			server.destroy();
		}
	}

	/** The usedNoXAConn column of ds1's row (columns as FollyFrame's header), after checking the others. */
	private static String usedNoXAConn() {
		// The message is tab-separated. Fields 1 to 4 must be the name, the driver, the maximum of
		// 10 and the minimum of 1, and field 6 holds the used count.
		String[] row = new DBConnEntry().getMessage().split("\t");
		assertEquals("ds1", row[1].trim());
		assertEquals("org.h2.Driver", row[2].trim());
		assertEquals("10", row[3].trim());
		assertEquals("1", row[4].trim());
		return row[6].trim();
	}
}
