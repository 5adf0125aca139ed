/*
 * Hands out unpooled JDBC connections opened directly through the driver named in the data
 * source's metadata, each wrapped in a monitoring proxy. Construction looks up the metadata, with
 * the default entry when no name is given, loads the driver reflectively and seeds a DB_CONNECT
 * counter for the data source. getConnection increments the counter's usedNoXAConn and returns a
 * Connection proxy. The proxy decrements that value on first close, and it wraps every Statement
 * it returns so execute calls are timed, recorded in SQL history and reported to ThreadTracer.
 * Login timeout and log writer are not stored.
 */
package nc.bs.framework.ds;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import nc.bs.framework.exception.FrameworkRuntimeException;
import nc.bs.framework.mx.counter.CounterRegister;
import nc.bs.framework.mx.counter.ICounter;
import nc.bs.framework.mx.jdbc.SqlHistory;
import nc.bs.framework.mx.jdbc.SqlHistoryMap;
import nc.bs.framework.mx.jdbc.SqlMonitorParam;
import nc.bs.framework.mx.thread.ThreadTracer;

public class PhysicalDataSource implements DataSource {

    /**
     * Supplies driver class, database URL, credentials and the connection limits published to the
     * counter.
     */
    private DataSourceMeta meta;

    private Driver driver;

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

    private void init() {
        try {
            // Any failure here, such as a missing class, a class that is not a Driver or a failed
            // instantiation, makes the constructor throw FrameworkRuntimeException.
            driver = (Driver) Class.forName(meta.getDriverClassName().trim())
                    .newInstance();
        } catch (Throwable e) {
            throw new FrameworkRuntimeException("init PhysincalDataSource error", e);
        }
        // The counter is looked up by "DB_CONNECT" and the data source name each time;
        // usedNoXAConn is started through add with 0 rather than setAttribute.
        ICounter counter = getCounter();
        counter.setAttribute("driverClassName", meta.getDriverClassName());
        counter.setAttribute("maxConn", meta.getMaxCon());
        counter.setAttribute("minConn", meta.getMinCon());
        counter.setAttribute("usedXAConn", 0);
        counter.setAttribute("xaPoolSize", 0);
        counter.setAttribute("noXAPoolSize", 0);
        counter.add("usedNoXAConn", 0);
    }

    private ICounter getCounter() {
        return CounterRegister.getInstance().getCounter("DB_CONNECT", meta.getDataSourceName());
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        // No timeout is kept; setLoginTimeout discards its argument.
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
        return getConnection(user, pwd);
    }

    public Connection getConnection(String user, String pwd) throws SQLException {
        String strUrl = meta.getDatabaseUrl();
        Properties info = new Properties();
        // Null credentials are left out of the Properties rather than put, since Properties
        // rejects null values.
        if (user != null)
            info.put("user", user);
        if (pwd != null)
            info.put("password", pwd);
        Connection newCon = driver.connect(strUrl, info);
        // Driver.connect returns null when the driver does not accept the URL; the counter is then
        // left unchanged.
        if (newCon == null)
            return null;
        getCounter().add("usedNoXAConn", 1);
        // The proxy implements only Connection, so callers cannot cast it to the driver's own
        // connection class.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[] { Connection.class }, new MonitoredConnection(newCon, meta.getDataSourceName(), getCounter()));
    }

    /**
     * Unwraps InvocationTargetException so callers see the target's own exception, such as
     * SQLException, rather than the reflection wrapper.
     */
    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /**
     * Counts the connection in its data source's DB_CONNECT counter until closed and keeps its SQL in
     * SqlHistoryMap; each statement run is logged through SqlMonitorParam and told to ThreadTracer.
     */
    private static class MonitoredConnection implements InvocationHandler {

        private final Connection con;

        private final SqlHistory history;

        private final ICounter counter;

        /**
         * Guards the counter so repeated close calls decrement it only once.
         */
        private boolean closed;

        MonitoredConnection(Connection con, String dsName, ICounter counter) {
            this.con = con;
            this.counter = counter;
            // The connection is identified by its identity hash in hex; for example 255 becomes
            // "ff".
            history = new SqlHistory(dsName, Integer.toHexString(System.identityHashCode(con)));
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Bookkeeping runs before the real close, so the counter drops and the history is
            // removed even if close throws; later close calls are still forwarded.
            if (method.getName().equals("close") && !closed) {
                closed = true;
                counter.add("usedNoXAConn", -1);
                SqlHistoryMap.remove(this);
            }
            Object ret = PhysicalDataSource.invoke(con, method, args);
            // Any returned Statement is wrapped, with the proxy typed by the method's declared
            // return type, so prepareStatement still yields a PreparedStatement. A leading String
            // argument, as in prepareStatement(sql), becomes the remembered SQL, while
            // createStatement() leaves it null.
            if (ret instanceof Statement)
                return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { method.getReturnType() },
                        new MonitoredStatement((Statement) ret, args != null && args[0] instanceof String ? (String) args[0] : null));
            return ret;
        }

        private class MonitoredStatement implements InvocationHandler {

            private final Statement stmt;

            private final String sql;

            MonitoredStatement(Statement stmt, String sql) {
                this.stmt = stmt;
                this.sql = sql;
            }

            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Methods not starting with "execute" pass straight through with no timing or
                // history.
                if (!method.getName().startsWith("execute"))
                    return PhysicalDataSource.invoke(stmt, method, args);
                // A String passed to the execute call, as with Statement.execute(sql), takes
                // precedence over the SQL remembered when the statement was prepared.
                history.begin(args != null && args[0] instanceof String ? (String) args[0] : sql);
                // The connection's history is registered while it runs SQL and is removed when the
                // connection closes.
                SqlHistoryMap.put(MonitoredConnection.this, history);
                long begin = System.currentTimeMillis();
                try {
                    return PhysicalDataSource.invoke(stmt, method, args);
                } finally {
                    // Runs even when execution throws, so failed statements are timed too; for
                    // example a begin of 1000 and an end of 1250 gives a cost of 250 ms.
                    long cost = System.currentTimeMillis() - begin;
                    SqlMonitorParam.log(history, cost);
                    ThreadTracer.getInstance().sqlExecuted(cost);
                }
            }
        }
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
