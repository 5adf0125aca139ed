// Replaces the outside library org.granite (lang utilities), written from its callers.
package org.granite.lang.util;

import java.util.Arrays;
import java.util.EmptyStackException;

/**
 * Unsynchronised array stack; pop and peek throw EmptyStackException on an empty stack.
 */
public class FastStack<T> {

	private Object[] items;

	private int size;

	public FastStack(int capacity) {
		items = new Object[capacity];
	}

	public void push(T item) {
		if (size == items.length) {
			items = Arrays.copyOf(items, size * 2 + 1);
		}
		items[size++] = item;
	}

	public T pop() {
		T item = peek();
		items[--size] = null;
		return item;
	}

	@SuppressWarnings("unchecked")
	public T peek() {
		if (size == 0) {
			throw new EmptyStackException();
		}
		return (T) items[size - 1];
	}

	public int size() {
		return size;
	}
}
