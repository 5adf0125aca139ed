/*
 * Per-connection record of SQL activity. begin() is called as each statement starts and snapshots
 * the SQL, start time, thread, client address and port from the logging MDC, and the caller's
 * stack. It moves the previous SQL onto a bounded newest-first list. All mutable state is read and
 * written under the object's lock, and getHistorySqls returns a copy, so a reader on another
 * thread sees one consistent snapshot.
 */
package nc.bs.framework.mx.jdbc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import nc.bs.logging.Logger;

/**
 * 一个连接上的SQL记录：当前SQL、开始时间、执行线程、客户端地址端口(取自日志MDC)、之前的SQL和调用栈。
 */
public class SqlHistory {

	/**
	 * At most 10 earlier statements are kept; the 11th push drops the oldest one from the tail.
	 */
	private static final int MAX_HISTORY = 10;

	private final String dataSource;

	private final String connId;

	private final LinkedList<String> historySqls = new LinkedList<String>();

	private String threadName;

	private Object clientAddress;

	private Object clientPort;

	private String lastSql;

	private long lastSqlBeginTime;

	private String stackTrace;

	public SqlHistory(String dataSource, String connId) {
		this.dataSource = dataSource;
		this.connId = connId;
	}

	/**
	 * 记下当前线程开始执行的SQL，上一条转入历史。
	 */
	public synchronized void begin(String sql) {
		// Before the first begin, lastSql is null, so nothing is pushed and the history starts
		// empty.
		if (lastSql != null) {
			historySqls.addFirst(lastSql);
			if (historySqls.size() > MAX_HISTORY)
				historySqls.removeLast();
		}
		lastSql = sql;
		lastSqlBeginTime = System.currentTimeMillis();
		threadName = Thread.currentThread().getName();
		// These are taken from the calling thread's logging context, so they reflect the request
		// that runs this statement.
		clientAddress = Logger.getMDC("remoteAddr");
		clientPort = Logger.getMDC("remotePort");
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] st = new Throwable().getStackTrace();
		// Frame 0 is begin itself, so the trace starts at its caller; each frame becomes a
		// tab-prefixed "at" line ending in CRLF.
		for (int i = 1; i < st.length; i++)
			sb.append("\tat ").append(st[i]).append("\r\n");
		stackTrace = sb.toString();
	}

	public String getDataSource() {
		return dataSource;
	}

	public String getConnId() {
		return connId;
	}

	public synchronized String getThreadName() {
		return threadName;
	}

	public synchronized Object getClientAddress() {
		return clientAddress;
	}

	public synchronized Object getClientPort() {
		return clientPort;
	}

	public synchronized String getLastSql() {
		return lastSql;
	}

	public synchronized long getLastSqlBeginTime() {
		return lastSqlBeginTime;
	}

	public synchronized List<String> getHistorySqls() {
		return new ArrayList<String>(historySqls);
	}

	public synchronized String getStackTrace() {
		return stackTrace;
	}
}
