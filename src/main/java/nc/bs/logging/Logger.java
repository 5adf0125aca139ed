/*
 * Static front over one Log named "nc", with two kinds of per-thread state. One is an MDC map that
 * Log puts in front of every message. The other, while thread trace is on, is a ThreadState per
 * logging thread holding its last message. The ThreadState map has weak, synchronized thread keys,
 * so collected threads drop out. reset clears both kinds of state for the calling thread.
 */
package nc.bs.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static logger; keeps a per-thread MDC and, when thread trace is on, each thread's last message.
 */
public class Logger {

	private static final Log log = Log.getInstance("nc");

	/**
	 * A LinkedHashMap per thread, created lazily by putMDC, so mdcText lists keys in insertion
	 * order.
	 */
	private static final ThreadLocal<Map<String, Object>> mdc = new ThreadLocal<Map<String, Object>>();

	/**
	 * Iteration over this wrapper must lock on it, as getThreadStates does; single gets and puts
	 * are guarded by the wrapper itself.
	 */
	private static final Map<Thread, ThreadState> states = Collections
			.synchronizedMap(new WeakHashMap<Thread, ThreadState>());

	/**
	 * volatile so a toggle made on one thread is seen by the threads calling trace.
	 */
	private static volatile boolean threadTrace;

	public static void putMDC(String key, Object value) {
		Map<String, Object> m = mdc.get();
		if (m == null) {
			m = new LinkedHashMap<String, Object>();
			mdc.set(m);
		}
		m.put(key, value);
	}

	public static Object getMDC(String key) {
		Map<String, Object> m = mdc.get();
		return m == null ? null : m.get(key);
	}

	/**
	 * Clears this thread's MDC and trace state.
	 */
	public static void reset() {
		mdc.remove();
		states.remove(Thread.currentThread());
	}

	public static void enableThreadTrace(boolean enable) {
		threadTrace = enable;
		// Turning trace off drops every recorded state; turning it on again starts from none.
		if (!enable)
			states.clear();
	}

	public static List<ThreadState> getThreadStates() {
		synchronized (states) {
			return new ArrayList<ThreadState>(states.values());
		}
	}

	static String mdcText() {
		Map<String, Object> m = mdc.get();
		// e.g. after putMDC("user", "u1") the prefix is "{user=u1} "; with no MDC entries nothing
		// is added.
		return m == null || m.isEmpty() ? "" : m + " ";
	}

	static void trace(Object msg) {
		if (!threadTrace)
			return;
		Thread t = Thread.currentThread();
		// The get and the put are separate steps, but each thread only inserts under its own key.
		ThreadState s = states.get(t);
		if (s == null) {
			s = new ThreadState(t);
			states.put(t, s);
		}
		s.setState(String.valueOf(msg));
	}

	public static boolean isInfoEnabled() {
		return log.isInfoEnabled();
	}

	public static void debug(Object msg) {
		log.debug(msg);
	}

	public static void info(Object msg) {
		log.info(msg);
	}

	public static void warn(Object msg) {
		log.warn(msg);
	}

	public static void warn(Object msg, Throwable t) {
		log.warn(msg, t);
	}

	public static void error(Object msg) {
		log.error(msg);
	}

	public static void error(Object msg, Throwable t) {
		log.error(msg, t);
	}
}
