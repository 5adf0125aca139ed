// Replaces the outside library org.granite (lang utilities), written from its callers.
package org.granite.lang.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Class helpers.
 */
public final class Clazzs {

	private Clazzs() {
	}

	/**
	 * Methods of any visibility declared on the class or its superclasses that carry the
	 * annotation, superclass methods first; a method overridden lower down counts only there.
	 */
	public static Collection<Method> getAnnotatedMethods(Class<?> clz, Class<? extends Annotation> annotation) {
		LinkedList<Method> result = new LinkedList<Method>();
		Set<String> seen = new HashSet<String>();
		for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
			List<Method> level = new ArrayList<Method>();
			for (Method m : c.getDeclaredMethods()) {
				if (m.isBridge() || m.isSynthetic()) {
					continue;
				}
				String sig = m.getName() + Arrays.toString(m.getParameterTypes());
				boolean priv = Modifier.isPrivate(m.getModifiers());
				if (!priv && !seen.add(sig)) {
					continue;
				}
				if (m.isAnnotationPresent(annotation)) {
					level.add(m);
				}
			}
			result.addAll(0, level);
		}
		return result;
	}
}
