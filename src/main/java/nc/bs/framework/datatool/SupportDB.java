/*
 * Collects database diagnostics as HTML reports. getSQLFile reads supportDB.ini from the NC home
 * bin directory into static per-database maps of report name to SQL and report name to note,
 * grouped by section markers. SQLRun reloads those maps first, then handles each data source from
 * prop.xml. For each one it copies the matching section into curt and curtText, opens a JDBC
 * connection and runs every query. Each report is built by calling htmlHead, runSql and htmlBody
 * in that order, then written by writeFile into temp/DBcollector.
 */
package nc.bs.framework.datatool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SupportDB {

	/**
	 * Report name to SQL text for each database type, filled by getSQLFile; curt holds the copy
	 * for the data source being processed.
	 */
	private static Hashtable<String,String> SqlList = new Hashtable<String,String>();
	private static Hashtable<String,String> OraList = new Hashtable<String,String>();
	private static Hashtable<String,String> Db2List = new Hashtable<String,String>();
	private static Hashtable<String,String> curt = new Hashtable<String,String>();
	/**
	 * Note text per report name, keyed the same way as the SQL maps; curtText mirrors curt.
	 */
	private static Hashtable<String,String> SqlTextList = new Hashtable<String,String>();
	private static Hashtable<String,String> OraTextList = new Hashtable<String,String>();
	private static Hashtable<String,String> Db2TextList = new Hashtable<String,String>();
	private static Hashtable<String,String> curtText = new Hashtable<String,String>();
	
	public static void main(String args[]) throws Exception {
		SQLRun(null);
	}
	/**
	 * dsName is handed to PropXMLReader.parseDataSource, and main passes null. A failure in one
	 * data source is printed and the loop moves on to the next.
	 */
	public static void SQLRun(String dsName) throws Exception {
		getSQLFile();
		PropXMLReader reader = new PropXMLReader(ConfigValues.getInstance().getNcHome());
		Hashtable[] hashDS = reader.parseDataSource(dsName);
		// Treats a single null entry the same as no data sources at all.
		if (hashDS == null || hashDS.length == 0 || (hashDS.length == 1 && hashDS[0] == null)){
			System.out.println("No datasource in prop.xml file .");
			return;
		}
		for (int i = 0; i < hashDS.length; i++) {
			String dataSourceName = (String) hashDS[i].get("dataSourceName");
			String databaseUrl = (String) hashDS[i]
					.get("databaseUrl");
			String driverClassName = (String) hashDS[i]
					.get("driverClassName");
			String user = (String) hashDS[i].get("user");
			String password = (String) hashDS[i].get("password");
			String dsdbtype = (String) hashDS[i].getOrDefault("databaseType", "");
			// Cleared for each data source so that scripts selected for the previous one do not
			// carry over.
			curt.clear();
			curtText.clear();
			// A data source without databaseType reads as "", gets no scripts and is skipped below.
			if(dsdbtype.equals("SQLSERVER")){
				curt.putAll(SqlList);
				curtText.putAll(SqlTextList);
			}
			if(dsdbtype.equals("ORACLE")){
				curt.putAll(OraList);
				curtText.putAll(OraTextList);
			}
			// ORACLE10G reuses the scripts from the @@ORACLE section.
			if(dsdbtype.equals("ORACLE10G")){
				curt.putAll(OraList);
				curtText.putAll(OraTextList);
			}
			if(dsdbtype.equals("DB2")){
				curt.putAll(Db2List);
				curtText.putAll(Db2TextList);
			}
			try {
				if(curt.size() == 0) {
					System.out.println("NO sql script in supportDB.ini");
					continue;
				}
				Class.forName(driverClassName);
				Connection dbconn = DriverManager.getConnection(databaseUrl,user,password);
				Statement stmt = dbconn.createStatement();
				if (stmt != null) {
					// Hashtable key order is unspecified, so reports come out in no fixed order;
					// the key "rows.html" for data source "design" is written as
					// "design-rows.html".
					Enumeration en = curt.keys();
					while(en.hasMoreElements()){
						StringBuffer buffer = new StringBuffer();
						String filename =  (String) en.nextElement();
						String Sql = curt.get(filename);
						String note = curtText.get(filename);
						buffer = htmlHead(buffer,filename,note);
						buffer = runSql(stmt,Sql,buffer);
						buffer = htmlBody(buffer);
						writeFile(dataSourceName+"-"+filename,buffer);
					}
					stmt.close();
					dbconn.close();
				} else {
					System.out.println("dataSourceName :" + dataSourceName
							+ " collect support information FAIL.");
				}
			} catch (Exception e) {
				System.out.println("dataSourceName :" + dataSourceName
						+ " collect support information.\n" + e.toString()
						+ "\n");
				e.printStackTrace();
			}
		}
	}
	public static void getSQLFile(){
		String line = null;
		String noteLine = "";
		Hashtable<String,String> currt = new Hashtable<String,String>();
		Hashtable<String,String> currtText = new Hashtable<String,String>();
		File file = new File(ConfigValues.getInstance().getNcHome() + "/bin/supportDB.ini") ;
		SqlList.clear();
		OraList.clear();
		Db2List.clear();
		curt.clear();
		SqlTextList.clear();
		OraTextList.clear();
		Db2TextList.clear();
		curtText.clear();
		if(file.exists()){
			try (BufferedReader in = new BufferedReader(new FileReader(file))) {
				while ((line = in.readLine()) != null) {
				     if(line.trim().length() > 0) {
				    	 // Marker matching is by prefix and case-sensitive, so "@@ORACLE10G" also
				    	 // selects the Oracle maps.
				    	 if(line.trim().startsWith("@@SQLServer")){
				    		 currt = SqlList;
				    		 currtText = SqlTextList;
				    	 }else if(line.trim().startsWith("@@ORACLE")){
				    		 currt = OraList;
				    		 currtText = OraTextList;
				    	 }else if(line.trim().startsWith("@@DB2")){
				    		 currt = Db2List;
				    		 currtText = Db2TextList;
				    	 }
				    	 if(line.trim().startsWith("#")){
				    		 noteLine = line.trim().substring(1,line.trim().length());
				    	 }else if(!line.trim().startsWith("@@")){
				    		 // Lines without '=' that are neither notes nor markers are ignored.
				    		 int findStr = line.trim().indexOf("=");
				    		 if(findStr >= 0) {
				    			 String filename = line.trim().substring(0 , line.trim().indexOf("="));
					    		 String sqltext = line.trim().substring(line.trim().indexOf("=") + 1,line.trim().length());
					    		 currt.put(filename,sqltext);
					    		 currtText.put(filename,noteLine);
				    		 }
				    	 }
				     }
				}
			} catch (Exception e) {
				System.out.println("Getting SQL from ini file error.\n" + e.toString() + "\n");
				e.printStackTrace();
			}
		}
	}
	/**
	 * Creates the output directory on first use, so writeFile can open files inside it.
	 */
	public static String getSupportDir() {
    	File supportPath = new File(ConfigValues.getInstance().getNcHome() + "/temp/DBcollector");
		if (!supportPath.exists()) {
			supportPath.mkdirs();
		}
		return supportPath.getAbsolutePath().toString();
	}
    /**
     * Each width is the column display size capped at 60, raised to name length + 1 when the name
     * is at least as long. For example, size 100 with name "ID" gives 60, and size 4 with name
     * "STATUS" gives 7. On SQLException it returns the widths gathered so far, possibly none.
     */
    public static String[] getColumnWidth(ResultSet res){
    	int columns;
    	ArrayList<String> width = new ArrayList<String>();
    	try{
    		columns = res.getMetaData().getColumnCount();
    		for (int j = 1; j <= columns; j++){
    			int defaultWidth = res.getMetaData().getColumnDisplaySize(j);
    			if(defaultWidth > 60) defaultWidth = 60;
    			if(defaultWidth <= res.getMetaData().getColumnName(j).length()) defaultWidth = res.getMetaData().getColumnName(j).length() + 1;
    			width.add("" + defaultWidth);
    		}
    	}catch(SQLException e){
    		e.printStackTrace();
    	}finally{
    		return width.size() == 0 ? new String[0] : width.toArray(new String[1]);
    	}
    }
	/**
	 * If the query throws, the buffer comes back unchanged, so the page shows an empty table. Rows
	 * are appended only when at least one column width was obtained.
	 */
	public static StringBuffer runSql(Statement stmt,String Sql,StringBuffer buffer) {
		ResultSet res = null;
		try {
			res = stmt.executeQuery(Sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (res != null) {
			String[] setWidth = getColumnWidth(res);
			if(setWidth.length > 0){
				int cols;
				try {
					cols = res.getMetaData().getColumnCount();
					buffer.append("<THEAD ALIGN=\"LEFT\" FONT STYLE=\"font-family: Arial; font-size: 11pt; color: #000000\">\n");
					buffer.append("<TR>\n");
					for (int j = 1; j <= cols; j++) {
						// setWidth is 0-based while JDBC columns start at 1, hence j-1.
						buffer.append("<TD WIDTH="+setWidth[j-1]+">" + res.getMetaData().getColumnName(j) + "</TD>\n");
					}
					buffer.append("</TR>\n");
					buffer.append("</THEAD>\n");
					buffer.append("<TBODY ALIGN=\"LEFT\" FONT STYLE=\"font-family: Arial; font-size: 9pt; color: #000000\">\n");
					while (res.next()) {
						buffer.append("<TR>\n");
						for (int j = 1; j <= cols; j++) {
							Object o = res.getObject(j);
							// Null and blank values become &ensp; so the table cell still draws.
							// Values are written without HTML escaping.
							String value = o == null ? "&ensp;" : o.toString().trim();
							buffer.append("<TD>");
							buffer.append(value.length() == 0 ? "&ensp;" : value);
							buffer.append("</TD>\n");
						}
						buffer.append("</TR>\n");
					}
					buffer.append("</TBODY>\n");
				} catch (SQLException e) {
					System.out.println(Sql);
					e.printStackTrace();
				}				
			}
		}
		return buffer;
	}

	/**
	 * Opens the page and the sortable table. The page loads sorttable.js relative to the report
	 * file. htmlBody must follow to close the table, body and html.
	 */
	public static StringBuffer htmlHead(StringBuffer buffer, String filename,String note) {
		buffer.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\">\n");
		buffer.append("<HTML>\n");
		buffer.append("<HEAD>\n");
		buffer.append("<TITLE>\n");
		buffer.append(filename + "\n");
		buffer.append("</TITLE>\n");	
		buffer.append("<script src=\"sorttable.js\"></script>");
		buffer.append("</HEAD>\n");
		buffer.append("<BODY>\n");
		buffer.append("<br>\n<B>NOTE::" + note + "</B><br><br>\n");
		buffer.append("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=1 BGCOLOR=#FFFFFF CLASS=\"sortable\">\n");
		return buffer;
	}

	public static StringBuffer htmlBody(StringBuffer buffer) {
		buffer.append("</TABLE>\n");
		buffer.append("</BODY>\n");
		buffer.append("</HTML>\n");
		return buffer;
	}

	/**
	 * Replaces any existing file of that name. A FileNotFoundException is printed and nothing is
	 * written.
	 */
	public static void writeFile(String file,StringBuffer br) {
		try {
			PrintWriter writer = new PrintWriter(getSupportDir() + "/" + file);
			writer.write(br.toString());
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

}
