/*
 * Process-wide registry that hands out counters by type and name and creates a map-backed counter
 * the first time a pair is asked for. The registry and each counter lock on themselves, so
 * concurrent callers asking for the same pair share one counter.
 */
package nc.bs.framework.mx.counter;

import java.util.HashMap;
import java.util.Map;

/**
 * 计数器注册表，按(类型,名称)取计数器，没有时新建。
 */
public class CounterRegister {

	private static final CounterRegister instance = new CounterRegister();

	private final Map<String, ICounter> counters = new HashMap<String, ICounter>();

	public static CounterRegister getInstance() {
		return instance;
	}

	public synchronized ICounter getCounter(String type, String name) {
		// A null type or name becomes the text "null" in the key, so it still gets a counter.
		String key = type + ":" + name;
		ICounter counter = counters.get(key);
		if (counter == null) {
			counter = new Counter();
			counters.put(key, counter);
		}
		return counter;
	}

	private static class Counter implements ICounter {

		private final Map<String, Object> attrs = new HashMap<String, Object>();

		public synchronized Object getAttribute(String name) {
			return attrs.get(name);
		}

		public synchronized void setAttribute(String name, Object value) {
			attrs.put(name, value);
		}

		public synchronized long add(String name, long delta) {
			Object v = attrs.get(name);
			// A missing attribute counts as 0, and a stored value that is not a Number throws
			// ClassCastException. For example, attribute 5 with delta -2 stores and returns 3 as a
			// Long.
			long n = (v == null ? 0 : ((Number) v).longValue()) + delta;
			attrs.put(name, n);
			return n;
		}
	}
}
