/*
 * Serializable command object: a command string fixed at construction, plus optional parameters
 * set through setters (debug flags, a user id and three check limits). Unset numbers stay 0 and
 * flags stay false.
 */
package nc.bs.framework.mx.thread;

import java.io.Serializable;

/**
 * MonitorServlet的请求命令：DEBUG_GLOBAL、DEBUG_USER、REMOVE_DEBUG_USER、QUERY、JVMHEAP、THREADPOOLUSED、
 * CHECK、DEBUG_SERVICE、PROCESSINFO，及其参数。
 */
public class RequestEntry implements Serializable {

	private static final long serialVersionUID = 6028467461905457127L;

	/**
	 * There is no setter, so the command cannot change after construction, and nothing checks it
	 * against the known command names.
	 */
	private String cmd;

	private boolean debugOn;

	/**
	 * This stays null until set, for commands that carry no user.
	 */
	private String userid;

	/**
	 * The three limits match ThreadTracer.check's parameters in type and order: long, int, long.
	 */
	private long checkCosttime;

	private int checkMaxCountofSql;

	private long checkMaxCostSql;

	private boolean debugService;

	public RequestEntry(String cmd) {
		this.cmd = cmd;
	}

	public String getCmd() {
		return cmd;
	}

	public boolean isDebugOn() {
		return debugOn;
	}

	public void setDebugOn(boolean debugOn) {
		this.debugOn = debugOn;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/** 线程运行时间上限(毫秒) */
	public long getCheckCosttime() {
		return checkCosttime;
	}

	public void setCheckCosttime(long checkCosttime) {
		this.checkCosttime = checkCosttime;
	}

	/** 线程执行SQL条数上限 */
	public int getCheckMaxCountofSql() {
		return checkMaxCountofSql;
	}

	public void setCheckMaxCountofSql(int checkMaxCountofSql) {
		this.checkMaxCountofSql = checkMaxCountofSql;
	}

	/** 单条SQL运行时间上限(毫秒) */
	public long getCheckMaxCostSql() {
		return checkMaxCostSql;
	}

	public void setCheckMaxCostSql(long checkMaxCostSql) {
		this.checkMaxCostSql = checkMaxCostSql;
	}

	public boolean isDebugService() {
		return debugService;
	}

	public void setDebugService(boolean debugService) {
		this.debugService = debugService;
	}
}
