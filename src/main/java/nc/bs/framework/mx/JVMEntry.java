/*
 * Captures JVM memory once, at construction, as one tab-separated text line: the time, then max,
 * total and free memory in MB, then free as a percentage of total.
 */
package nc.bs.framework.mx;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 虚拟机内存快照：最大、已申请、空闲内存(MB)和空闲率FMR(空闲/已申请)。
 */
public class JVMEntry implements IEntry {

	private static final long serialVersionUID = -2707946404412417640L;

	private String message;

	public JVMEntry() {
		Runtime rt = Runtime.getRuntime();
		long max = rt.maxMemory(), total = rt.totalMemory(), free = rt.freeMemory();
		String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Shifting right by 20 divides bytes by 1048576 and truncates; for example, 536870912
		// bytes prints as 512.
		message = String.format("%-20s\t%-10s\t%-10s\t%-10s\t%-10s\r\n", datetime, max >> 20, total >> 20,
				free >> 20, String.format("%.1f%%", free * 100.0 / total));
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public boolean reserve() {
		return true;
	}
}
