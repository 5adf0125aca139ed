/*
 * Static switches for SQL logging: log(history, cost) writes one debug line only when debug is
 * enabled, cost reaches timeThreshold and the client address matches clientFilter in full.
 */
package nc.bs.framework.mx.jdbc;

import java.util.regex.Pattern;

import nc.bs.logging.Log;

/**
 * SQL监控开关：log在DEBUG时，客户端地址匹配clientFilter且运行时间不少于timeThreshold毫秒的SQL写入日志。
 */
public class SqlMonitorParam {

	public static final Log log = Log.getInstance(SqlMonitorParam.class);

	public static volatile Pattern clientFilter = Pattern.compile(".*");

	public static volatile long timeThreshold = 0;

	public static void log(SqlHistory history, long cost) {
		// String.valueOf turns a null address into "null", which the default ".*" still matches.
		// For example, cost 120 with threshold 100 logs "120 ms ds addr:port [conn] sql".
		if (log.isDebugEnabled() && cost >= timeThreshold
				&& clientFilter.matcher(String.valueOf(history.getClientAddress())).matches())
			log.debug(String.format("%s ms %s %s:%s [%s] %s", cost, history.getDataSource(),
					history.getClientAddress(), history.getClientPort(), history.getConnId(), history.getLastSql()));
	}
}
