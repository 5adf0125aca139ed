// Replaces the outside library org.granite (lang utilities), written from its callers.
package org.granite.lang.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map that holds its values weakly; an entry goes once its value is collected. Not synchronised.
 */
public class WeakValueMap<K, V> extends AbstractMap<K, V> {

	private static class Ref<K, V> extends WeakReference<V> {
		final K key;

		Ref(K key, V value, ReferenceQueue<V> q) {
			super(value, q);
			this.key = key;
		}
	}

	private final Map<K, Ref<K, V>> map = new HashMap<K, Ref<K, V>>();

	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

	@SuppressWarnings("unchecked")
	private void expunge() {
		Ref<K, V> r;
		while ((r = (Ref<K, V>) queue.poll()) != null) {
			if (map.get(r.key) == r) {
				map.remove(r.key);
			}
		}
	}

	@Override
	public V get(Object key) {
		expunge();
		Ref<K, V> r = map.get(key);
		return r == null ? null : r.get();
	}

	@Override
	public boolean containsKey(Object key) {
		return get(key) != null;
	}

	@Override
	public V put(K key, V value) {
		expunge();
		Ref<K, V> old = map.put(key, new Ref<K, V>(key, value, queue));
		return old == null ? null : old.get();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		expunge();
		Set<Map.Entry<K, V>> s = new LinkedHashSet<Map.Entry<K, V>>();
		for (Map.Entry<K, Ref<K, V>> e : map.entrySet()) {
			V v = e.getValue().get();
			if (v != null) {
				s.add(new SimpleImmutableEntry<K, V>(e.getKey(), v));
			}
		}
		return s;
	}
}
