/*
 * Serializable holder of two SQL monitoring settings, a regex on client address and a run-time
 * threshold in milliseconds, with plain accessors and no validation.
 */
package nc.bs.framework.mx;

import java.io.Serializable;

/**
 * SQL监控参数：客户端地址过滤(正则)和SQL运行时间阈值(毫秒)。默认匹配所有地址、无阈值。
 */
public class SQLP implements Serializable {

	private static final long serialVersionUID = 3190622480157358318L;

	/**
	 * ".*" matches any address in full.
	 */
	private String filter = ".*";

	private int timeout = 0;

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
