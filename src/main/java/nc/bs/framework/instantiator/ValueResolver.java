package nc.bs.framework.instantiator;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import nc.bs.framework.core.common.FactoryParameter;
import nc.bs.framework.core.common.RudeList;
import nc.bs.framework.core.common.RudeMap;
import nc.bs.framework.core.common.RudeRef;
import nc.bs.framework.core.common.RudeSet;
import nc.bs.framework.core.common.RudeValue;
import nc.bs.framework.exception.InstException;
import nc.bs.framework.naming.Context;

/**
 * Resolves value groups against a naming context and converts them to parameter and property
 * types; picks the constructor or method whose parameters take the values.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class ValueResolver {

	// Marks a value that cannot be converted; kept apart from null, which is a valid result for
	// reference types.
	private static final Object NO = new Object();

	private ValueResolver() {
	}

	/**
	 * RudeValue gives its text, RudeRef the component it names, RudeList/RudeSet/RudeMap a
	 * List/Set/Map of resolved elements; anything else (Properties, null) is given as it is.
	 */
	public static Object resolve(Context ctx, Object v) {
		if (v instanceof RudeValue)
			return ((RudeValue) v).getValue();
		if (v instanceof RudeRef)
			return ctx.lookup(((RudeRef) v).getRef());
		// Lists keep element order and duplicates; sets keep first-seen order and drop duplicates.
		if (v instanceof RudeList || v instanceof RudeSet) {
			Collection c = v instanceof RudeList ? new ArrayList() : new LinkedHashSet();
			for (Object o : (Collection) v)
				c.add(resolve(ctx, o));
			return c;
		}
		if (v instanceof RudeMap) {
			Map m = new LinkedHashMap();
			// Only values are resolved; keys are kept as they are.
			for (Map.Entry e : ((Map<?, ?>) v).entrySet())
				m.put(e.getKey(), resolve(ctx, e.getValue()));
			return m;
		}
		return v;
	}

	/**
	 * Sets a property through its public one-argument setter.
	 */
	public static void setProperty(Object obj, String prop, Object v, String comp) {
		// Example: prop "maxCon" gives "setMaxCon"; an empty prop throws
		// StringIndexOutOfBoundsException.
		String setter = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
		for (Method m : obj.getClass().getMethods()) {
			// Among overloads, the first in getMethods order whose parameter takes the value wins;
			// that order is unspecified.
			if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
				Object c = convert(v, m.getParameterTypes()[0]);
				if (c != NO) {
					call(m, obj, new Object[] { c }, comp);
					return;
				}
			}
		}
		throw new InstException(comp, String.format("no setter for property %s taking %s", prop, v));
	}

	static Object construct(Class<?> impl, FactoryParameter[] ps, Context ctx, String path) {
		// Declared constructors include non-public ones; call makes them accessible.
		Object[] r = pick(impl.getDeclaredConstructors(), null, false, ps, ctx);
		if (r == null)
			throw new InstException(path, "no constructor of " + impl.getName() + " matches the parameters");
		return call((Executable) r[r.length - 1], null, r, path);
	}

	static Object invoke(Class<?> cls, Object target, String method, FactoryParameter[] ps, Context ctx, String path) {
		// Only public methods, inherited ones included; a null target allows only static ones,
		// otherwise only instance ones.
		Object[] r = pick(cls.getMethods(), method, target == null, ps, ctx);
		if (r == null)
			throw new InstException(path, String.format("no %s method %s of %s matches the parameters", target == null ? "static"
					: "", method, cls.getName()));
		return call((Executable) r[r.length - 1], target, r, path);
	}

	/**
	 * The converted arguments of the best match with the executable as last element, or null.
	 * A parameter with a type must meet a parameter of that type; more values already of their
	 * parameter's type make a better match.
	 */
	private static Object[] pick(Executable[] cands, String method, boolean statics, FactoryParameter[] ps, Context ctx) {
		// No parameters means the no-argument executable.
		if (ps == null)
			ps = new FactoryParameter[0];
		Object[] vals = new Object[ps.length];
		// Values are resolved once, before any candidate is tried, so each reference is looked up
		// only once per pick.
		for (int i = 0; i < ps.length; i++)
			vals[i] = resolve(ctx, ps[i].getValue());
		Object[] best = null;
		int bestScore = -1;
		for (Executable e : cands) {
			// method is null for constructors, which skip the name and static filters.
			if (method != null && (!e.getName().equals(method) || Modifier.isStatic(e.getModifiers()) != statics))
				continue;
			Class<?>[] pts = e.getParameterTypes();
			if (pts.length != vals.length)
				continue;
			Object[] r = new Object[vals.length + 1];
			int score = 0;
			boolean ok = true;
			for (int i = 0; i < vals.length && ok; i++) {
				String t = ps[i].getType();
				// A declared type may be the binary or the canonical name, e.g.
				// "[Ljava.lang.String;" or "java.lang.String[]", or "int".
				ok = t == null || t.equals(pts[i].getName()) || t.equals(pts[i].getCanonicalName());
				if (ok) {
					r[i] = convert(vals[i], pts[i]);
					ok = r[i] != NO;
					// Example: value "5" scores 1 against (String) and 0 against (int), so the
					// String overload wins.
					if (vals[i] != null && wrap(pts[i]).isInstance(vals[i]))
						score++;
				}
			}
			// Strictly greater, so on a tie the earlier candidate in reflection order is kept.
			if (ok && score > bestScore) {
				r[vals.length] = e;
				best = r;
				bestScore = score;
			}
		}
		return best;
	}

	private static Object call(Executable e, Object target, Object[] r, String path) {
		// r holds one more element than there are parameters; the executable in its last slot is
		// left out.
		Object[] args = new Object[e.getParameterTypes().length];
		System.arraycopy(r, 0, args, 0, args.length);
		try {
			((AccessibleObject) e).setAccessible(true);
			if (e instanceof Constructor)
				return ((Constructor) e).newInstance(args);
			return ((Method) e).invoke(target, args);
		} catch (InvocationTargetException ex) {
			throw new InstException(path, e + " error", ex.getTargetException());
		} catch (Exception ex) {
			throw new InstException(path, e + " error", ex);
		}
	}

	/**
	 * Text becomes a primitive, wrapper, enum or any class with a static valueOf(String) or a
	 * String constructor; a collection becomes an array, List or Set. NO when it cannot.
	 */
	private static Object convert(Object v, Class<?> type) {
		// null converts only to a reference type.
		if (v == null)
			return type.isPrimitive() ? NO : null;
		Class<?> t = wrap(type);
		// Object or any supertype takes the value unchanged; primitives are compared through their
		// wrappers.
		if (t.isInstance(v))
			return v;
		if (v instanceof String) {
			String s = ((String) v).trim();
			// A char needs exactly one character after trimming, e.g. " x " gives 'x'.
			if (t == Character.class)
				return s.length() == 1 ? Character.valueOf(s.charAt(0)) : NO;
			try {
				// Covers wrappers and enums; a failing parse falls through to the String
				// constructor.
				Method m = t.getMethod("valueOf", String.class);
				// The return type check skips a valueOf that yields some other type.
				if (Modifier.isStatic(m.getModifiers()) && t.isAssignableFrom(m.getReturnType()))
					return m.invoke(null, s);
			} catch (Exception e) {
			}
			try {
				// Last resort; any failure, such as NumberFormatException, means no conversion.
				return t.getConstructor(String.class).newInstance(s);
			} catch (Exception e) {
				return NO;
			}
		}
		if (v instanceof Collection) {
			Collection<?> c = (Collection<?>) v;
			if (t.isArray()) {
				// Array.set unwraps into primitive arrays; one failing element fails the whole
				// array.
				Object a = Array.newInstance(t.getComponentType(), c.size());
				int i = 0;
				for (Object o : c) {
					Object x = convert(o, t.getComponentType());
					if (x == NO)
						return NO;
					Array.set(a, i++, x);
				}
				return a;
			}
			// Reached only when v is not already of type t, e.g. a set for a List parameter;
			// elements are copied unconverted.
			if (t.isAssignableFrom(ArrayList.class))
				return new ArrayList(c);
			// For a Set target, duplicates drop and first-seen order is kept.
			if (t.isAssignableFrom(LinkedHashSet.class))
				return new LinkedHashSet(c);
		}
		return NO;
	}

	private static Class<?> wrap(Class<?> type) {
		// The boxed default of a one-element primitive array gives the wrapper, e.g. int gives
		// Integer.
		return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
	}
}
