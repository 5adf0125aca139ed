package nc.bs.framework.ds;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import nc.bs.framework.exception.FrameworkRuntimeException;

public class PhysicalDataSource implements DataSource {

    private DataSourceMeta meta;

    private Driver driver;

    /**
     * A null name selects the default data source meta, as the no-argument constructor does.
     */
    public PhysicalDataSource(String dsName) {
        if (dsName == null)
            meta = DataSourceMetaMgr.getInstance().getDataSourceMeta();
        else
            meta = DataSourceMetaMgr.getInstance().getDataSourceMeta(dsName);
        init();
    }

    public PhysicalDataSource() {
        meta = DataSourceMetaMgr.getInstance().getDataSourceMeta();
        init();

    }

    /**
     * The driver is instantiated directly and is never registered with DriverManager. The class
     * name is trimmed, and any failure, including an Error, aborts construction.
     */
    private void init() {
        try {
            driver = (Driver) Class.forName(meta.getDriverClassName().trim())
                    .newInstance();
        } catch (Throwable e) {
            throw new FrameworkRuntimeException("init PhysincalDataSource error", e);
        }
    }

    /**
     * The login timeout and log writer are not stored. The getters always return 0 and null.
     */
    @Override
    public int getLoginTimeout() throws SQLException {
        return 0;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {

    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return null;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {

    }

    public Connection getConnection() throws SQLException {
        String user = meta.getUser();
        String pwd = meta.getPassword();
        Connection newCon = getConnection(user, pwd);
        return newCon;
    }

    /**
     * Null credentials are left out of the properties, not passed as null. Per JDBC,
     * Driver.connect returns null when the driver does not accept the URL, and that null reaches
     * the caller.
     */
    public Connection getConnection(String user, String pwd) throws SQLException {
        String strUrl = meta.getDatabaseUrl();
        Properties info = new Properties();
        if (user != null)
            info.put("user", user);
        if (pwd != null)
            info.put("password", pwd);
        Connection newCon = driver.connect(strUrl, info);
        return newCon;
    }

	/**
	 * Not supported.
	 */
	public Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new UnsupportedOperationException("This operation is not yet implemented.");
	}

	/**
	 * Not supported.
	 */
	public boolean isWrapperFor(Class iface) throws SQLException {
		throw new UnsupportedOperationException("This operation is not yet implemented.");
	}

	/**
	 * Not supported.
	 */
	public Object unwrap(Class iface) throws SQLException {
		throw new UnsupportedOperationException("This operation is not yet implemented.");
	}

}
