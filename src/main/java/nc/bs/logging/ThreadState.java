/*
 * Record of a traced thread's last logged message and the time it was set. The thread is held
 * weakly, and its name is copied at creation, so the record outlives the thread without keeping it
 * alive.
 */
package nc.bs.logging;

import java.lang.ref.WeakReference;

/**
 * What a traced thread logged last, and when.
 */
public class ThreadState {

	private final WeakReference<Thread> thread;

	private final String threadName;

	/**
	 * volatile: written by the traced thread, read by whoever lists the states.
	 */
	private volatile String state;

	private volatile long lastSetTime;

	ThreadState(Thread thread) {
		this.thread = new WeakReference<Thread>(thread);
		this.threadName = thread.getName();
	}

	void setState(String state) {
		this.state = state;
		this.lastSetTime = System.currentTimeMillis();
	}

	public String getThreadName() {
		return threadName;
	}

	public String getState() {
		return state;
	}

	public boolean isAlive() {
		Thread t = thread.get();
		return t != null && t.isAlive();
	}

	public long getLastSetTime() {
		return lastSetTime;
	}
}
