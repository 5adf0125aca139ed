package nc.vo.jcom.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Class loading and reflection helpers.
 */
public class ClassUtil {

	/**
	 * The current thread's context class loader, or null.
	 */
	public static ClassLoader getContextClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}

	/**
	 * Loads through the context class loader, else through this class's loader.
	 */
	public static Class loadClass(String name) throws ClassNotFoundException {
		ClassLoader loader = getContextClassLoader();
		// With no context loader set, this class's loader is used instead.
		if (loader == null)
			loader = ClassUtil.class.getClassLoader();
		return Class.forName(name, true, loader);
	}

	/**
	 * Every interface clazz implements, inherited ones included, minus those named in excludedNames.
	 */
	public static Class[] getInterfaces(Class clazz, String[] excludedNames) {
		Set<Class> all = new LinkedHashSet<Class>();
		// Superclasses are walked because getInterfaces lists only what a class declares itself.
		for (Class c = clazz; c != null; c = c.getSuperclass())
			addInterfaces(c, all);
		List<String> excluded = Arrays.asList(excludedNames);
		Set<Class> result = new LinkedHashSet<Class>();
		for (Class itf : all) {
			// Compared exactly against Class.getName, for example "java.io.Serializable" as in
			// ServerConstants.excludes.
			if (!excluded.contains(itf.getName()))
				result.add(itf);
		}
		return result.toArray(new Class[result.size()]);
	}

	private static void addInterfaces(Class c, Set<Class> all) {
		for (Class itf : c.getInterfaces()) {
			// add returns false for an interface already seen, so a shared parent is walked once;
			// the order is discovery order.
			if (all.add(itf))
				addInterfaces(itf, all);
		}
	}
}
