/*
 * Tracks work per thread in a concurrent map from Thread to a ThreadInfo record.
 * startThreadMonitor registers the current thread and stacks any record it already had.
 * updateEvent and sqlExecuted update the current record, and endThreadMonitor removes it and
 * restores the outer one. Starts and ends must be paired on the same thread, because every lookup
 * uses Thread.currentThread(). Debug output per thread follows a global flag or a set of user ids,
 * and check formats a table of the records over given limits.
 */
package nc.bs.framework.mx.thread;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nc.bs.logging.Log;

/**
 * 跟踪服务器的请求线程和后台线程：开始、结束、事件、执行的SQL。
 * 全局或按用户打开调试时记录线程的事件日志；打开服务跟踪时记录每个线程的开始和结束。
 */
public class ThreadTracer {

	private static final ThreadTracer instance = new ThreadTracer();

	private static final Log log = Log.getInstance(ThreadTracer.class);

	/**
	 * Seven tab-separated columns, left-justified in widths 30, 10, 15, 10, 8 and 10, with the
	 * event unpadded last; each row ends in CRLF.
	 */
	private static final String FORMAT = "%-30s\t%-10s\t%-15s\t%-10s\t%-8s\t%-10s\t%s\r\n";

	private final Map<Thread, ThreadInfo> threads = new ConcurrentHashMap<Thread, ThreadInfo>();

	/**
	 * This is a plain HashSet, so every access goes through synchronized(debugUsers).
	 */
	private final Set<String> debugUsers = new HashSet<String>();

	private volatile boolean globalDebug;

	private volatile boolean traceService;

	public static ThreadTracer getInstance() {
		return instance;
	}

	/**
	 * 开始跟踪当前线程；嵌套调用时，结束后恢复外层的记录。
	 */
	public void startThreadMonitor(String name, String userid, String clientAddr) {
		ThreadInfo info = new ThreadInfo(name, userid, clientAddr);
		// put returns the record this thread already had, which becomes outer; nested starts thus
		// form a chain that endThreadMonitor unwinds.
		info.outer = threads.put(Thread.currentThread(), info);
		if (traceService)
			log.info("start " + name);
	}

	public void endThreadMonitor() {
		ThreadInfo info = threads.remove(Thread.currentThread());
		// With no start on this thread, or after more ends than starts, info is null and the call
		// does nothing.
		if (info == null)
			return;
		// The outer record keeps its own start time, so its cost includes the nested work. SQL
		// counted while the inner record was current stays with the inner record.
		if (info.outer != null)
			threads.put(Thread.currentThread(), info.outer);
		if (traceService)
			log.info(String.format("end %s cost %s ms, sql %s", info.name, System.currentTimeMillis() - info.start,
					info.sqlCount));
	}

	public void updateEvent(String event) {
		ThreadInfo info = threads.get(Thread.currentThread());
		if (info == null)
			return;
		info.event = event;
		if (isDebug(info))
			log.info(info.name + ": " + event);
	}

	/**
	 * 当前线程执行完一条SQL。
	 */
	public void sqlExecuted(long cost) {
		ThreadInfo info = threads.get(Thread.currentThread());
		if (info == null)
			return;
		// Only the owning thread reaches its record here, so the increment has a single writer;
		// check only reads it.
		info.sqlCount++;
		info.maxSqlCost = Math.max(info.maxSqlCost, cost);
	}

	public void setGlobalDebug(boolean debug) {
		globalDebug = debug;
	}

	public void addDebugUsr(String userid) {
		synchronized (debugUsers) {
			debugUsers.add(userid);
		}
	}

	/**
	 * Clears every user at once; there is no way to remove a single user.
	 */
	public void removeDebugUsr() {
		synchronized (debugUsers) {
			debugUsers.clear();
		}
	}

	public void setTraceService(boolean trace) {
		traceService = trace;
	}

	private boolean isDebug(ThreadInfo info) {
		synchronized (debugUsers) {
			return globalDebug || debugUsers.contains(info.userid);
		}
	}

	/**
	 * 所有被跟踪线程的表：名称、用户、客户端、运行时间、SQL条数、最长SQL时间、最近事件。
	 */
	public Object getAllThreadInfo() {
		// With limits of -1, any record with cost 0 or more passes the first test, so every
		// tracked thread is listed.
		return check(-1, -1, -1);
	}

	/**
	 * 正被跟踪的线程数。
	 */
	public Object getThreadPoolUsed() {
		return Integer.valueOf(threads.size());
	}

	/**
	 * 运行时间、SQL条数或单条SQL时间超过给定值的线程表。
	 */
	public Object check(long costtime, int maxCountofSql, long maxCostSql) {
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder(String.format(FORMAT, "ThreadName", "User", "Client", "Cost(ms)",
				"SqlCount", "MaxSql(ms)", "Event"));
		// Iteration over the concurrent map is weakly consistent: a thread that starts or ends
		// during the loop may or may not appear.
		for (ThreadInfo info : threads.values()) {
			long cost = now - info.start;
			// A record is listed if any one limit is strictly exceeded. check(5000, 100, 1000)
			// lists a thread at 3000 ms with 120 SQLs, but not one at exactly 5000 ms, 100 SQLs
			// and 1000 ms.
			if (cost > costtime || info.sqlCount > maxCountofSql || info.maxSqlCost > maxCostSql)
				sb.append(String.format(FORMAT, info.name, info.userid, info.clientAddr, cost, info.sqlCount,
						info.maxSqlCost, info.event));
		}
		return sb.toString();
	}

	private static class ThreadInfo {
		final String name;
		final String userid;
		final String clientAddr;
		/**
		 * Taken when the record is built in startThreadMonitor, so cost counts from that call.
		 */
		final long start = System.currentTimeMillis();
		/**
		 * Set and read only on the owning thread, so it needs no volatile.
		 */
		ThreadInfo outer;
		/**
		 * These are volatile because the owning thread writes them while check reads them from
		 * another thread.
		 */
		volatile String event;
		volatile int sqlCount;
		volatile long maxSqlCost;

		ThreadInfo(String name, String userid, String clientAddr) {
			this.name = name;
			this.userid = userid;
			this.clientAddr = clientAddr;
		}
	}
}
