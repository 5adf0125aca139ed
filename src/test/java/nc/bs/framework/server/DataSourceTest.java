/*
 * Writes a prop.xml with isEncode true and two in-memory H2 data sources and starts the server.
 * IDataSourceQuery must return the names in file order and give the password of the second source
 * in decoded form. A JDBC connection to that source then has to answer select 1.
 */
package nc.bs.framework.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.common.IDataSourceQuery;
import nc.bs.framework.ds.PhysicalDataSource;

import org.junit.After;
import org.junit.Test;

/**
 * S8: the data sources of prop.xml (passwords encoded under isEncode) and a JDBC connection to
 * an embedded database through PhysicalDataSource.
 */
public class DataSourceTest {

	/**
	 * Stops the singleton server after each test so the next start begins from a fresh state.
	 */
	@After
	public void stop() throws Exception {
		BusinessAppServer.getInstance().stop();
	}

	@Test
	public void dataSources() throws Exception {
		File home = TestHome.newHome();
		// Filled with a data source name and a database name; both sources share the user and the
		// encoded password.
		String ds = "<dataSource><dataSourceName>%s</dataSourceName><databaseUrl>jdbc:h2:mem:%s</databaseUrl>"
				+ "<user>sa</user><password>cHc=</password><driverClassName>org.h2.Driver</driverClassName></dataSource>";
		TestHome.write(home, "ierp/bin/prop.xml", "<root><isEncode>true</isEncode>" + String.format(ds, "design", "d1")
				+ String.format(ds, "other", "d2") + "</root>");
		TestHome.start(home);
		IDataSourceQuery q = NCLocator.getInstance().lookup(IDataSourceQuery.class);
		assertArrayEquals(new String[] { "design", "other" }, q.getDataSorceNames());
		assertEquals("pw", q.getDataSourceMetas()[1].getPassword());
		// PhysicalDataSource finds "other" by name in the started configuration; the connection is
		// closed in finally.
		Connection con = new PhysicalDataSource("other").getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery("select 1");
			rs.next();
			assertEquals(1, rs.getInt(1));
		} finally {
			con.close();
		}
	}
}
