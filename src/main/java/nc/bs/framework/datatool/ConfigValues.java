package nc.bs.framework.datatool;

import java.io.File;

import nc.vo.jcom.lang.StringUtil;

/**
 * config parameters common in datatool
 */
public class ConfigValues {
	/**
	 * A single shared instance is created eagerly when the class loads.
	 */
	private static ConfigValues configValues = new ConfigValues();

	private String dataSourceName = "ncdb"; 
	//	Database driver dir
	private String dbDriverDir = null;
	// database driver type
	private int dbDriverType = 4;
	// NC Home
	private String ncHome = "E:/nc55test0827";
	// NC HOME variable entry name
	private String ncHomeVarEntry = "NC_HOME";
	//authentication data
	private String authDataUser = "db2install";
	private String authDataPasswd = "changeme";
	//db server name
	private String dbServerName = "test1";
	private int dbPortNumber = 50000;
	//database name
	private String dbName = "ncdb2";

	/**
	 * @see ConfigValues
	 */
	public static ConfigValues getInstance(){
		return configValues;
	}
	/**
	 * @return Returns the dataSourceName.
	 */
	public String getDataSourceName() {
		return dataSourceName;
	}
	/**
	 * @param dataSourceName The dataSourceName to set.
	 */
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
	/**
	 * get NC HOME from the system property nc.server.home
	 * @return Returns the ncHome.
	 */
	public String getNcHome() {
		// This reads the nc.server.home system property, not the ncHome field, so setNcHome does
		// not change what it returns.
		return System.getProperty("nc.server.home");
	}

	/**
	 * get modulename
	 * @return module name from the system property nc.module
	 */
	public String getModule() {
		// Returns null when nc.module is unset.
		return System.getProperty("nc.module");
	}
	
	/**
	 * set NC HOME (sets ncHomeVarEntry at the same time)
	 * @param strNcHome The ncHome to set.
	 */
	public void setNcHome(String strNcHome) {
		File file = new File(strNcHome);
		try{
			// The path is resolved to canonical form, then backslashes are turned into "/" and
			// trailing slashes are stripped.
			this.ncHome = file.getCanonicalPath();
			//make / all
			this.ncHome = StringUtil.replaceAllString(this.ncHome,"\\","/");
			//get rid of last /
			this.ncHome = CommonUtils.removeLastSlash(this.ncHome);
			CommonUtils.debug("NC_HOME is set to {"+this.ncHome+"}");
			//construct ncHomeVarEntry
			this.ncHomeVarEntry = "NC_HOME";//default
			String tempHomeName = null;
			// indexOf finds the first slash, so tempHomeName is everything after it. For example,
			// "E:/nc_home/test" gives "nc_home/test".
			int firstSlashIndex = this.ncHome.indexOf("/");
			if(firstSlashIndex >= 0)
				tempHomeName = this.ncHome.substring(firstSlashIndex + 1);
			int len = 0;
			// A recognized prefix is stripped. In the example, "nc_home/test" becomes "/test",
			// then "_test", and the entry becomes "NC_HOME_TEST".
			if(tempHomeName.toLowerCase().startsWith("nc_home"))
				len = "nc_home".length();
			else if(tempHomeName.toLowerCase().startsWith("nc"))
				len = "nc".length();
			// This is a separate if, not an else branch. For names starting "nchome", it overrides
			// the 2-character "nc" length with 6.
			if(tempHomeName.toLowerCase().startsWith("nchome"))
				len = "nchome".length();
			tempHomeName = tempHomeName.substring(len);
			tempHomeName = StringUtil.replaceAllString(tempHomeName,"/","_");
			// An underscore is inserted only when the remainder is non-empty and does not already
			// start with one.
			if(tempHomeName.length() > 0 && (!tempHomeName.startsWith("_")))
				this.ncHomeVarEntry += "_";
			this.ncHomeVarEntry += tempHomeName.toUpperCase();
		}catch(Exception e){
			// On failure, the raw argument is kept. ncHomeVarEntry may already have been reset to
			// "NC_HOME" by then.
			this.ncHome = strNcHome;
			CommonUtils.error(e);
		}
	}
	/**
	 * @return Returns the dbDriverDir.
	 */
	public String getDbDriverDir() {
		return dbDriverDir;
	}
	/**
	 * @param dbDriverDir The dbDriverDir to set.
	 */
	public void setDbDriverDir(String dbDriverDir) {
		this.dbDriverDir = dbDriverDir;
	}
	/**
	 * @return Returns the dbDriverType.
	 */
	public int getDbDriverType() {
		return dbDriverType;
	}
	/**
	 * @param dbDriverType The dbDriverType to set.
	 */
	public void setDbDriverType(int dbDriverType) {
		this.dbDriverType = dbDriverType;
	}
	/**
	 * @return Returns the authDataPasswd.
	 */
	public String getAuthDataPasswd() {
		return authDataPasswd;
	}
	/**
	 * @param authDataPasswd The authDataPasswd to set.
	 */
	public void setAuthDataPasswd(String authDataPasswd) {
		this.authDataPasswd = authDataPasswd;
	}
	/**
	 * @return Returns the authDataUser.
	 */
	public String getAuthDataUser() {
		return authDataUser;
	}
	/**
	 * @param authDataUser The authDataUser to set.
	 */
	public void setAuthDataUser(String authDataUser) {
		this.authDataUser = authDataUser;
	}

	/**
	 * @return Returns the dbName.
	 */
	public String getDbName() {
		return dbName;
	}
	/**
	 * @param dbName The dbName to set.
	 */
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	/**
	 * @return Returns the dbPortNumber.
	 */
	public int getDbPortNumber() {
		return dbPortNumber;
	}
	/**
	 * @param dbPortNumber The dbPortNumber to set.
	 */
	public void setDbPortNumber(int dbPortNumber) {
		this.dbPortNumber = dbPortNumber;
	}
	/**
	 * @return Returns the dbServerName.
	 */
	public String getDbServerName() {
		return dbServerName;
	}
	/**
	 * @param dbServerName The dbServerName to set.
	 */
	public void setDbServerName(String dbServerName) {
		this.dbServerName = dbServerName;
	}
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// This sets the NC_HOME property, which is a different key from the nc.server.home
		// property that getNcHome reads.
		System.setProperty("NC_HOME", "d:/IBM/WebSphere");
	}
}
