/*
 * Exercises the data tools through their main methods on an NC home laid out in a temporary
 * folder, which nc.server.home (and optionally nc.module) point at and which @After clears. The
 * SupportDB tests read prop.xml data sources and supportDB.ini queries against in-memory H2
 * databases and count the files written. One test sorts tables by foreign keys through proxied
 * JDBC objects. The clean tests build module and language folders and check which files survive.
 */
package nc.bs.framework.datatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data tools run through their main methods on an NC home written to a temp folder.
 */
public class DataToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clear() {
		System.clearProperty("nc.server.home");
		System.clearProperty("nc.module");
	}

	/**
	 * The suffix is appended to the root path as given, so tests can try a trailing slash or a
	 * folder that does not exist.
	 */
	private File home(String module, String slash) {
		System.setProperty("nc.server.home", tmp.getRoot() + slash);
		if (module != null)
			System.setProperty("nc.module", module);
		return tmp.getRoot();
	}

	private File write(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private boolean has(String path) {
		return new File(tmp.getRoot(), path).exists();
	}

	/**
	 * Builds one dataSource element; a null type omits databaseType, which is how the first data
	 * source in the first test ends up with none.
	 */
	private static String ds(String name, String type, String url) {
		return "<dataSource><dataSourceName>" + name + "</dataSourceName>"
				+ (type == null ? "" : "<databaseType>" + type + "</databaseType>")
				+ "<databaseUrl>" + url + "</databaseUrl><user>sa</user><password>cHc=</password>"
				+ "<driverClassName>org.h2.Driver</driverClassName></dataSource>";
	}

	/** D1, password encoded; the first two data sources (no type, unknown type) are skipped, not ending the run. */
	@Test
	public void supportDBWritesOneTablePerQuery() throws Exception {
		home(null, "");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close, and this
		// connection also stays open until SupportDB has run.
		String url = "jdbc:h2:mem:d1;DB_CLOSE_DELAY=-1";
		Connection c = DriverManager.getConnection(url, "sa", "pw");
		c.createStatement().execute("create table t(name varchar(9), n int)");
		c.createStatement().execute("insert into t values('a', 1)");
		write("ierp/bin/prop.xml", "<root><isEncode>true</isEncode>" + ds("none", null, url)
				+ ds("pg", "POSTGRESQL", url) + ds("h2", "DB2", url) + "</root>");
		// Only the DB2 section matches a data source (h2), so the Oracle query never runs. The #
		// line becomes the NOTE text of the query that follows it, and the single output file is
		// h2-rows.
		write("bin/supportDB.ini", "@@DB2\n#rows of t\nrows=select name, n from t where n=1\n"
				+ "@@ORACLE\nora=select 1 from dual\n");
		SupportDB.main(new String[0]);
		c.close();
		String page = new String(Files.readAllBytes(new File(tmp.getRoot(), "temp/DBcollector/h2-rows").toPath()), "UTF-8");
		assertTrue(page, page.contains("NOTE::rows of t") && page.contains("<TD>a</TD>\n<TD>1</TD>"));
		assertEquals(1, new File(tmp.getRoot(), "temp/DBcollector").list().length);
	}

	@Test
	public void supportDBRunsEntriesWithoutNoteLines() throws Exception {
		home(null, "");
		write("ierp/bin/prop.xml", "<root>" + ds("h2", "DB2", "jdbc:h2:mem:d5") + "</root>");
		// Two keys with no comment lines before them must still give two output files.
		write("bin/supportDB.ini", "@@DB2\na=select 1\nb=select 2\n");
		SupportDB.main(new String[0]);
		assertEquals(2, new File(tmp.getRoot(), "temp/DBcollector").list().length);
	}

	@Test
	public void supportDBWithoutPropXmlEndsQuietly() throws Exception {
		home(null, "/none");
		// The home /none does not exist, so there is no prop.xml; the run must return without
		// creating that folder.
		SupportDB.SQLRun(null);
		assertFalse(has("none"));
	}

	/** Referencing tables sort before those they reference, whatever the input order; the metadata result sets are closed. */
	@Test
	public void getTablesSortsByForeignKeysAndClosesResults() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:h2:mem:d6");
		for (String t : new String[] { "a(id int primary key, dr int)", "b(id int primary key, a int references a(id), dr int)",
				"c(id int primary key, b int references b(id), dr int)" })
			c.createStatement().execute("create table " + t);
		List<ResultSet> sets = new ArrayList<ResultSet>();
		DatabaseMetaData md = c.getMetaData();
		// H2 takes no null foreign table, as other drivers do; its exported keys are the same rows
		Object spy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DatabaseMetaData.class }, (p, m, a) -> {
			// Every call goes to the real metadata except getCrossReference, which is answered by
			// the exported keys of its third argument; each ResultSet returned is collected so the
			// test can check afterwards that it was closed.
			Object r = m.getName().equals("getCrossReference") ? md.getExportedKeys(null, null, (String) a[2]) : m.invoke(md, a);
			if (r instanceof ResultSet)
				sets.add((ResultSet) r);
			return r;
		});
		DatasourceGetTables tables = new DatasourceGetTables();
		// The connection proxy hands out the spy for getMetaData and forwards every other call to
		// the real connection.
		tables.setConnection((Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
				(p, m, a) -> m.getName().equals("getMetaData") ? spy : m.invoke(c, a)));
		// c references b and b references a, so from the input B, A, C the expected order is C, B,
		// A.
		assertEquals(Arrays.asList("C", "B", "A"), Arrays.asList(tables.sortByFK(new String[] { "B", "A", "C" })));
		assertEquals(3, tables.getTablesDBconn().length);
		for (ResultSet rs : sets)
			assertTrue(rs.isClosed());
		c.close();
	}

	/** D2, with a home given with a trailing slash. */
	@Test
	public void cleanLangDeletesWhatTheLangJarsHold() throws Exception {
		// Module all with a trailing slash; the jar lists a.properties and sysextprop.properties
		// under lang/simpchn.
		home("all", "/");
		for (String d : new String[] { "modules/uap", "resources/lang/old", "langlib" })
			new File(tmp.getRoot(), d).mkdirs();
		ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(), "langlib/uap_sim_langres.jar")));
		for (String e : new String[] { "lang/simpchn/", "lang/simpchn/a.properties", "lang/simpchn/sysextprop.properties" })
			jar.putNextEntry(new ZipEntry(e));
		jar.close();
		for (String f : new String[] { "a.properties", "sysextprop.properties", "keep.properties", "b.txt" })
			write("resources/lang/simpchn/" + f, "x");
		CleanLang.main(new String[0]);
		assertFalse(has("resources/lang/simpchn/a.properties") || has("resources/lang/simpchn/b.txt") || has("resources/lang/old"));
		assertTrue(has("resources/lang/simpchn/sysextprop.properties") && has("resources/lang/simpchn/keep.properties"));
	}

	/** D3, all modules but one, with a home given with a trailing slash. */
	@Test
	public void cleanModuleDeletesListedPathsAndProxyJars() throws Exception {
		// -keep selects every module except keep. In old.lst the # line and the blank line list
		// nothing, so from uap only classes/A.class is deleted, together with uap_PROXY.jar, whose
		// suffix differs in case.
		home("-keep", "/");
		write("modules/uap/upgrade/rmf/old.lst", "#classes/B.class\nclasses/A.class\n\n");
		for (String f : new String[] { "uap/META-INF/classes/A.class", "uap/META-INF/classes/B.class",
				"uap/META-INF/lib/uap_PROXY.jar", "uap/META-INF/lib/uap.jar", "keep/META-INF/lib/keep_proxy.jar" })
			write("modules/" + f, "x");
		CleanModule.main(new String[0]);
		assertFalse(has("modules/uap/META-INF/classes/A.class") || has("modules/uap/META-INF/lib/uap_PROXY.jar"));
		assertTrue(has("modules/uap/META-INF/classes/B.class") && has("modules/uap/META-INF/lib/uap.jar")
				&& has("modules/keep/META-INF/lib/keep_proxy.jar"));
	}

	/** D4. */
	@Test
	public void cleanProxyDeletesOnlyProxyJars() throws Exception {
		home("uap", "");
		// A.class is listed in old.lst, yet CleanProxy must leave it and remove only the proxy
		// jar.
		write("modules/uap/upgrade/rmf/old.lst", "classes/A.class\n");
		for (String f : new String[] { "classes/A.class", "lib/uap_proxy.jar", "lib/uap.jar" })
			write("modules/uap/META-INF/" + f, "x");
		CleanProxy.main(new String[0]);
		assertFalse(has("modules/uap/META-INF/lib/uap_proxy.jar"));
		assertTrue(has("modules/uap/META-INF/classes/A.class") && has("modules/uap/META-INF/lib/uap.jar"));
	}
}
