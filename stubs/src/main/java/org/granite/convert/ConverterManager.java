// Replaces the outside library org.granite (type conversion), written from its callers.
package org.granite.convert;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converters by target type: its own registrations first, then the parent's.
 */
public class ConverterManager implements IConverterManager {

	private final IConverterManager parent;

	private final Map<Class<?>, Converter> converters = new ConcurrentHashMap<Class<?>, Converter>();

	public ConverterManager() {
		this(null);
	}

	public ConverterManager(IConverterManager parent) {
		this.parent = parent;
	}

	public void registerConverter(Class<?> toClass, Converter converter) {
		converters.put(toClass, converter);
	}

	public Converter getConverter(Class<?> toClass) {
		Converter c = converters.get(toClass);
		if (c == null && parent != null) {
			c = parent.getConverter(toClass);
		}
		return c;
	}

	/**
	 * A value that already is of the type is returned as is; boolean takes Boolean.valueOf of the
	 * text. Throws IllegalArgumentException when no converter serves the type.
	 */
	public Object convert(Object from, Class<?> toClass) {
		if (toClass == boolean.class || toClass == Boolean.class) {
			return Boolean.valueOf(from.toString());
		}
		if (toClass.isInstance(from)) {
			return from;
		}
		Converter c = getConverter(toClass);
		if (c == null) {
			throw new IllegalArgumentException("no converter to " + toClass.getName());
		}
		return c.convert(from, toClass);
	}
}
