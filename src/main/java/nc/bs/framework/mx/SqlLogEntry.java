/*
 * Builds a multi-line text report at construction for every SQL history in SqlHistoryMap. Each
 * report covers the data source, time since the last statement began, connection, thread, client
 * address, current statement, earlier statements and stack trace. That text becomes the entry's
 * serializable message.
 */
package nc.bs.framework.mx;

import java.util.List;

import nc.bs.framework.mx.jdbc.SqlHistory;
import nc.bs.framework.mx.jdbc.SqlHistoryMap;

public class SqlLogEntry implements IEntry {
	
	private static final long serialVersionUID = -510406409335915213L;

	private String message;
	
	public SqlLogEntry() {
		StringBuffer buffer = new StringBuffer();
		SqlHistory[] sqls = SqlHistoryMap.getAllSqlHistory();
		for(SqlHistory history : sqls) {
			buffer.append(String.format("DataSource:%s\r\n",history.getDataSource()));
			// Elapsed time is measured against the current clock: a statement begun at 1000 ms and
			// read at 1750 ms shows 750 ms.
			buffer.append(String.format("ExecTime:%s ms\r\n",(System.currentTimeMillis()-history.getLastSqlBeginTime())));
			buffer.append(String.format("ConnectionID:%s\r\n",history.getConnId()));
			buffer.append(String.format("UsedThread:%s\r\n",history.getThreadName()));
			buffer.append(String.format("ClientAdrees:%s ",history.getClientAddress()));
			buffer.append(String.format("ClientPort:%s\r\n",history.getClientPort()));
			buffer.append(String.format("SQL:%s\r\n",history.getLastSql()));
			buffer.append(String.format("HistorySQL:\r\n"));
			List<String> hsql = history.getHistorySqls();
			for(String sql : hsql) {
				buffer.append(sql).append("\r\n");
			}
			buffer.append(String.format("Stack:\r\n%s\r\n",history.getStackTrace()));
		}
		message = buffer.toString();
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public boolean reserve() {
		return false;
	}

	
}
