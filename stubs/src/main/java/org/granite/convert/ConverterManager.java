// Replaces the outside library org.granite (type conversion), written from its callers.
package org.granite.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converters by target type: its own registrations first, then the parent's, then the built-in
 * ones for String, the primitives and their wrappers, BigDecimal and BigInteger (from toString()).
 */
public class ConverterManager implements IConverterManager {

	private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<Class<?>, Class<?>>();

	private static final Map<Class<?>, Converter> BASIC = new HashMap<Class<?>, Converter>();

	static {
		Class<?>[] pw = { boolean.class, Boolean.class, int.class, Integer.class, long.class, Long.class,
				short.class, Short.class, byte.class, Byte.class, double.class, Double.class, float.class,
				Float.class, char.class, Character.class };
		for (int i = 0; i < pw.length; i += 2) {
			WRAPPERS.put(pw[i], pw[i + 1]);
		}
		Converter basic = new Converter() {
			public Object convert(Object from, Class<?> toClass) {
				if (from == null) {
					return null;
				}
				String s = from.toString().trim();
				if (toClass == String.class) {
					return from.toString();
				} else if (toClass == Boolean.class) {
					return Boolean.valueOf(s);
				} else if (toClass == Integer.class) {
					return Integer.valueOf(s);
				} else if (toClass == Long.class) {
					return Long.valueOf(s);
				} else if (toClass == Short.class) {
					return Short.valueOf(s);
				} else if (toClass == Byte.class) {
					return Byte.valueOf(s);
				} else if (toClass == Double.class) {
					return Double.valueOf(s);
				} else if (toClass == Float.class) {
					return Float.valueOf(s);
				} else if (toClass == Character.class) {
					return s.length() == 0 ? null : Character.valueOf(s.charAt(0));
				} else if (toClass == BigDecimal.class) {
					return new BigDecimal(s);
				}
				return new BigInteger(s);
			}
		};
		for (Class<?> c : new Class<?>[] { String.class, Boolean.class, Integer.class, Long.class, Short.class,
				Byte.class, Double.class, Float.class, Character.class, BigDecimal.class, BigInteger.class }) {
			BASIC.put(c, basic);
		}
	}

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
		if (c == null) {
			c = BASIC.get(toClass);
		}
		return c;
	}

	/**
	 * A value that already is of the type is returned as is; a primitive type converts to its
	 * wrapper. Throws IllegalArgumentException when no converter serves the type.
	 */
	public Object convert(Object from, Class<?> toClass) {
		Class<?> type = WRAPPERS.containsKey(toClass) ? WRAPPERS.get(toClass) : toClass;
		if (type.isInstance(from)) {
			return from;
		}
		Converter c = getConverter(toClass);
		if (c == null && type != toClass) {
			c = getConverter(type);
		}
		if (c == null) {
			throw new IllegalArgumentException("no converter to " + toClass.getName());
		}
		return c.convert(from, type);
	}
}
