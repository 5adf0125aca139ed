/*
 * Maps each Entry constant to a freshly built monitoring snapshot, returning null for any
 * unmatched constant.
 */
package nc.bs.framework.mx;

public class BusinessFactory {
	
	public static IEntry createEntry(Entry e) {
		switch (e) {
		case SQLLog:
			return new SqlLogEntry();
		case DBConnect:
			return new DBConnEntry();
		case JVM:
			return new JVMEntry();
		default:
			break;
		}
		return null;
	}

}
