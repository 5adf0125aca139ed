/*
 * Holds one data source's settings as strings set once in the constructor and read back through
 * getters; nothing here parses or checks them.
 */
package nc.bs.framework.ds;

import java.io.Serializable;

/**
 * A data source of the server configuration: name, JDBC driver, URL, login and pool limits.
 */
public class DataSourceMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataSourceName;

	private String driverClassName;

	private String databaseUrl;

	private String user;

	private String password;

	/**
	 * The pool limits are kept as text, so whoever builds the pool must parse them, and a null or
	 * non-numeric value passes through untouched.
	 */
	private String maxCon;

	private String minCon;

	public DataSourceMeta(String dataSourceName, String driverClassName, String databaseUrl, String user,
			String password, String maxCon, String minCon) {
		this.dataSourceName = dataSourceName;
		this.driverClassName = driverClassName;
		this.databaseUrl = databaseUrl;
		this.user = user;
		this.password = password;
		this.maxCon = maxCon;
		this.minCon = minCon;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getMaxCon() {
		return maxCon;
	}

	public String getMinCon() {
		return minCon;
	}
}
