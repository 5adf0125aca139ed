/*
 * Counts remote proxy calls in progress across the JVM; ClientProxyImpl increments and decrements
 * it.
 */
package nc.bs.framework.comn.cli;

public class RemoteCallStatistic {
	private static int count = 0;
	
	public static int getRemoteCount() {
		return count;
	}
	
	public static synchronized void inc() {
		count++;
	}

	public static synchronized void dec() {
		count--;
	}
}
