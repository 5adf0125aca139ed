/*
 * Reports this JVM's current wall-clock time in epoch milliseconds.
 */
package nc.bs.framework.core.service;

public class TimeSyncImpl implements ITimeSync {

	@Override
	public long sync() {
		return System.currentTimeMillis();
	}

}
