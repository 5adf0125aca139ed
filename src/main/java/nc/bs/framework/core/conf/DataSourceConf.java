/*
 * Holds one data source's name, database URL, user, password, driver class name, maxCon and minCon
 * as plain strings with getters and setters; nothing is parsed or checked here.
 */
package nc.bs.framework.core.conf;

import java.io.Serializable;

/**
 * One dataSource element of prop.xml, one property per child element.
 */
public class DataSourceConf implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataSourceName;

	private String databaseUrl;

	private String user;

	/**
	 * Held as given and written out when the object is serialized, since the class is Serializable
	 * and the field is not transient.
	 */
	private String password;

	private String driverClassName;

	/**
	 * maxCon and minCon stay as text, so null or non-numeric values pass through unchanged.
	 */
	private String maxCon;

	private String minCon;

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public void setDatabaseUrl(String databaseUrl) {
		this.databaseUrl = databaseUrl;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getMaxCon() {
		return maxCon;
	}

	public void setMaxCon(String maxCon) {
		this.maxCon = maxCon;
	}

	public String getMinCon() {
		return minCon;
	}

	public void setMinCon(String minCon) {
		this.minCon = minCon;
	}
}
