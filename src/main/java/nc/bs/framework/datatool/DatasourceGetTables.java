/*
 * Collects the names of tables that have a DR column, either from a list file under the home
 * directory or from a connection's JDBC metadata, and orders them so that tables holding a foreign
 * key come before the tables they reference. setConnection must be called first, because getDBType
 * and the lazily cached DatabaseMetaData both read that connection. getDBType decides whether
 * metadata lookups are limited to the schema named after the connection user (Oracle, DB2) or span
 * every schema. sortByFK asks getFKTables for each table's referencing tables, pushes weights down
 * reference chains through passOn, then emits the names from highest weight to lowest.
 */
package nc.bs.framework.datatool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 查找含有dr字段的表，并按外键引用关系对表名进行排序
 */
public class DatasourceGetTables {
	
	/**
	 * Relative path appended to ConfigValues.getInstance().getNcHome() to locate the list of table
	 * names.
	 */
	private static String	cleanDBFile = "/bin/dbtCleanDR.ini"; 
	/**
	 * 数据库连接
	 */
	private Connection dbconn = null;
	/**
	 * 数据库源SQL元数据
	 */
    private DatabaseMetaData dbmd = null; 
	
	/**
	 * Codes returned by getDBType; MYSQL and UNKNOWN both take the final else branch in the
	 * lookups, with no schema filter.
	 */
	public int UNKNOWN = 0;
	public int ORACLE = 1;
	public int SQLSEVER = 2;
	public int DB2 = 3;
	public int HSQL = 4;
	public int MYSQL = 5;
	public int OSCAR = 6;
	
	/**
	 *  构造函数
	 * @throws SQLException
	 */
	DatasourceGetTables(  ) throws SQLException{
	}


	/**
	 * 从ini配置文件（路径：NC Home下的"/bin/dbtCleanDR.ini"）
     * 中得到含有dr字段的表名
	 * @return 含有dr字段的表名
	 */
    public String[] getTablesDRFile(){
    	String line = null;
    	// A missing file is not an error: the method then returns an empty array.
    	File file = new File(ConfigValues.getInstance().getNcHome()+cleanDBFile);
    	ArrayList<String> Tables = new ArrayList<String>();
    	if(file.exists()){
    		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
    			int i =1;
    			while((line = in.readLine()) !=null){
    				// Keeps lines that are not blank and do not begin with "#"; the "#" test runs
    				// on the untrimmed line, so an indented "#" line is kept as a name.
    				if (line.trim().length()>0?!line.startsWith("#"):false){
	    				Tables.add(line.trim().toUpperCase());
    				}
    				i++;
    			}
    		}catch(Exception e){
    			System.out.println("Getting tables from ini file error.\n" + e.toString() + "\n" );
    			e.printStackTrace();
    		}
    	}
    	// Returns a fresh empty array rather than calling toArray, which would give a one-element
    	// array holding null.
    	if (Tables.size() == 0){
    		return new String[0];
    	}
    	return Tables.toArray(new String[1]);
    }
        
	/**
	 * 从DB连接中得到含有dr字段的表名
	 * @return 含有dr字段的表名
     * @throws SQLException
	 */
	public String[] getTablesDBconn() throws SQLException {
    	ResultSet rsTables = null ;
    	ArrayList<String> Tables = new ArrayList<String>();
		try {
			// getDBType reads dbconn, so this throws if setConnection was never called.
			int dbType = getDBType();
	        if(dbmd == null){
	        	setDBMD( );
	        }
	                                                                                                      
	        // The SQL Server, OSCAR and HSQL branch issues the same call as the default branch;
	        // only Oracle and DB2 narrow the search to the upper-cased user name as schema.
	        if(dbType == SQLSEVER ||  dbType == OSCAR || dbType == HSQL ) 
	           rsTables = dbmd.getTables(null,null,null,new String[]{"TABLE"});   
	        else if(dbType == ORACLE || dbType == DB2)
	           rsTables = dbmd.getTables(null,dbmd.getUserName().toUpperCase(),null,new String[]{"TABLE"});
	        else
	           rsTables = dbmd.getTables(null,null,null,new String[]{"TABLE"});
            
	           while(rsTables.next()) {                            
		       String tableName = rsTables.getString("TABLE_NAME").toUpperCase();    
	           // Asks for columns named DR on this table with no schema filter; the equality check
	           // below confirms the returned name before the table is kept.
	           ResultSet rsColumns = dbmd.getColumns(null, null, tableName, "DR"); 	       
		           while(rsColumns.next()){
			           String columname = rsColumns.getString("COLUMN_NAME").toUpperCase();
			           if (columname.equals("DR")){
			    	       Tables.add(tableName);
			    	       // Stops at the first DR column, so each table is added once.
			    	       break;
			           }     	
		           }
		           rsColumns.close();
	           } 
	           rsTables.close();
		}catch(SQLException e){
			System.out.println("Getting tables from datasource error.\n" + e.toString() + "\n" );
    		e.printStackTrace();
		}
	           	
    	 if (Tables.size() == 0){
     		return new String[0];
     	}
		return Tables.toArray(new String[1]);
	}
	
	
	/**
	 * 得到所有指向tableName表的外键表名 
	 * @param tableName
	 * @return 所有指向tableName表的外键表名数组
	 */
    public String[] getFKTables(String tableName){
    	ResultSet rsTables = null ;
    	ArrayList<String> FKtables = new ArrayList<String>();
    	try {
		    int dbType = getDBType();
	        if(dbmd == null){
		       setDBMD();
            }
                                                                                                              	
	        if(dbType == SQLSEVER ||  dbType == OSCAR  || dbType == HSQL)
		          rsTables = dbmd.getCrossReference(null,null, tableName, null,null,null);	        
			else if(dbType == ORACLE || dbType == DB2)
			      rsTables = dbmd.getCrossReference(null, dbmd.getUserName().toUpperCase(), tableName, null,null,null);
			else   
			      rsTables = dbmd.getCrossReference(null,null, tableName, null,null,null);

	         while(rsTables.next()) {                
	        	 String FKTABLENAME = rsTables.getString("FKTABLE_NAME").toUpperCase();
	             ResultSet rsColumns = dbmd.getColumns(null, null, FKTABLENAME.toUpperCase(), "DR");
	           	
	              while(rsColumns.next()){
	                   String columname = rsColumns.getString("COLUMN_NAME").toUpperCase();
		               if (columname.equals("DR")){
		        	       FKtables.add(FKTABLENAME);
		        	       break;
		                 }
	              }
	              rsColumns.close();
	            }       
	            rsTables.close();
	     		
		}catch(SQLException e){
			System.out.println("Getting FKtables from datasource error.\n" + e.toString() + "\n" );
			e.printStackTrace();
			
		} 
    
    return FKtables.toArray(new String[1]);    
    }
    
	/**
	 * 根据引用关系对表名进行排序
	 * @param tableNames 被排序的表名
	 * @return 排序后的表名
	 */
	public String[] sortByFK(String[] tableNames){
		// sortByFK returns null for null input.
		if (tableNames == null){
			return null;
		}
		int tcount = (tableNames != null ? tableNames.length : 0);
		//<tablename, power>
		HashMap<String, Integer> hmPower = new HashMap();
		int maxPower = 1;
		ArrayList<String> sortTables  = new ArrayList<String>();
		// tables that have raised the tables referencing them
		HashSet<String> done = new HashSet<String>();
		//下一级关联的称为子
		//指向当前表的称为父
		for (int i = 0; i < tcount; i++){
			String tableName = tableNames[i];
			Integer power = hmPower.get(tableName);
			if (power == null){
				//表本身depth为1,所以RefCount >= 1;
				power = 1;
				hmPower.put(tableName, power);
			}
			if (power > maxPower){
				maxPower = power;
			}
			// Each referencing table gains the current table's power, so a table that references A
			// ends up above A. Example: input [A, B] with B referencing A gives A=1, B=1+1=2, and
			// output [B, A].
			String[] fkNames = getFKTables(tableName);
			int count = (fkNames != null ? fkNames.length : 0);
			for (int j = 0; j < count; j++) {
				String fkName = null;
				fkName = fkNames[j];
				Integer fkPower = hmPower.get(fkName);
				if (fkPower == null) {
					fkPower = 1;
				}
				fkPower = fkPower + power;//提高子的级别
				hmPower.put(fkName,fkPower);
				if (fkPower > maxPower){
					// A null entry from getFKTables still gets a map slot but never raises
					// maxPower.
					if (fkName != null){
						maxPower = fkPower;
					}
				}
				// If the referencing table was already processed, it has already raised its own
				// referencing tables with its old power; passOn adds the same increase further
				// down. Example: input [B, A, C], where C references B and B references A: B
				// raises C to 2; A raises B to 2, then passOn raises C to 3; output [C, B, A].
				maxPower = Math.max(maxPower, passOn(fkName, power, hmPower, done, new HashSet<String>()));
			}
			// Marks the table so that later raises to it are carried on by passOn.
			done.add(tableName);
		}
		// Emits names from the highest power to 1; names with equal power keep their input order,
		// and referencing tables outside the input are never emitted.
		for (int j = maxPower; j > 0; j--) {
			for (int ii = 0; ii < tcount; ii++) {
				if(hmPower.get(tableNames[ii]).intValue() == j){
					sortTables.add(tableNames[ii]);
				}
			}
		}
		
	    return sortTables.toArray(new String[1]);
		
	}
	
	/**
	 * Raises by delta the tables referencing tableName once tableName has raised them with its
	 * former power, and so on down; path holds the tables on the way, so a cycle ends.
	 * @return the highest power set
	 */
	private int passOn(String tableName, int delta, HashMap<String, Integer> hmPower, HashSet<String> done, HashSet<String> path) {
		int maxPower = 0;
		// Returns 0 for a table not yet processed, whose referencing tables will be raised when it
		// is reached, and for one already on the current path, which ends a reference cycle.
		if (!done.contains(tableName) || !path.add(tableName)) {
			return maxPower;
		}
		String[] fkNames = getFKTables(tableName);
		for (int j = 0; j < fkNames.length; j++) {
			// The unboxing relies on the entry having been stored when this table, already in
			// done, raised its referencing tables.
			int fkPower = hmPower.get(fkNames[j]) + delta;
			hmPower.put(fkNames[j], fkPower);
			maxPower = Math.max(maxPower, Math.max(fkPower, passOn(fkNames[j], delta, hmPower, done, path)));
		}
		// Removes the table from the path afterwards so that another branch may visit it again;
		// only cycles are cut, not shared descendants.
		path.remove(tableName);
		return maxPower;
	}
	
	
	/**
	 * 设置数据库连接
	 * @param conn 数据库连接
	 */
	public void setConnection(Connection conn){
		dbconn = conn;
	}
	
	/**
	 * 设置指定数据库的数据库元数据
	 * @throws SQLException
	 */
	private void setDBMD( ) throws SQLException{
		// Cached in dbmd; the lookup methods call this only while dbmd is null.
		dbmd = dbconn.getMetaData();
	}
	

	/**
	 * 确定目前数据库的类型
	 * @return 数据库的类型
	 * @throws SQLException
	 */
    public int getDBType() throws SQLException {
	    // Takes the type from the lower-cased product name by substring match, checked in the
	    // order below; a name matching none gives UNKNOWN.
	    DatabaseMetaData dmd = dbconn.getMetaData();
	    String dbName = dmd.getDatabaseProductName();
	    int dbType = UNKNOWN;
	    dbName = dbName.toLowerCase();
	    if (-1 != dbName.indexOf("sql server")) {
		dbType = SQLSEVER;
	    }
	    else if (-1 != dbName.indexOf("oracle")) {
		dbType = ORACLE;
	   }
       else if (dbName.indexOf("db2") != -1 ) {
			dbType = DB2;
       }
       else if (dbName.indexOf("hsql") != -1 ) {
    	    dbType = HSQL;
       }
       else if (dbName.indexOf("mysql") != -1 ) {
    	    dbType = MYSQL;
	   }
	   else if (dbName.indexOf("oscar") != -1) {
			dbType = OSCAR;
	   }
	   return dbType;	
	}

}
