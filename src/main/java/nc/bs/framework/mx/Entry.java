/*
 * Names the monitoring snapshots a client can request, each with a Chinese display label from
 * toString.
 */
package nc.bs.framework.mx;

public enum Entry {

	DBConnect,

	SQLLog,

	JVM,

	;

	@Override
	public String toString() {
		switch (this) {
		case DBConnect:
			return "数据库连接";
		case SQLLog:
			return "SQL日志";
		case JVM:
			return "虚拟机";
		default:
			break;
		}
		return super.toString();
	}
}
