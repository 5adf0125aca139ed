// Replaces the outside library org.granite (lang utilities), written from its callers.
package org.granite.lang.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of which each thread sees its own copy.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ThreadLocalList {

	private final ThreadLocal<List> local = new ThreadLocal<List>() {
		@Override
		protected List initialValue() {
			return new ArrayList();
		}
	};

	public void add(Object o) {
		local.get().add(o);
	}

	public void remove(Object o) {
		local.get().remove(o);
	}

	public void clear() {
		local.get().clear();
	}

	public int size() {
		return local.get().size();
	}

	/**
	 * The calling thread's own list (live, not a copy).
	 */
	public List getList() {
		return local.get();
	}
}
