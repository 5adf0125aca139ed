/*
 * Static registry of SqlHistory per open connection object, kept in insertion order under the
 * class lock. getAllSqlHistory returns an array snapshot, so callers can iterate while connections
 * are added and removed.
 */
package nc.bs.framework.mx.jdbc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 打开着的连接的SQL记录，连接关闭时移除。
 */
public class SqlHistoryMap {

	private static final Map<Object, SqlHistory> map = new LinkedHashMap<Object, SqlHistory>();

	public static synchronized void put(Object conn, SqlHistory history) {
		map.put(conn, history);
	}

	public static synchronized void remove(Object conn) {
		map.remove(conn);
	}

	public static synchronized SqlHistory[] getAllSqlHistory() {
		return map.values().toArray(new SqlHistory[map.size()]);
	}
}
