// Replaces the outside library org.granite (annotation processing framework), written from its callers.
package org.granite.apf;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.granite.lang.util.Clazzs;

/**
 * Walks the annotations of an object's class and its superclasses: class annotations, then
 * fields, then methods (public or not, overridden methods once), superclasses first.
 */
public class AnnotationProcessor {

	private final Object target;

	public AnnotationProcessor(Object target) {
		this.target = target;
	}

	public void accept(AnnotationVisitor visitor) {
		List<Class<? extends Annotation>> types = visitor.getSupportedAnnotations();
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		for (Class<?> c : hierarchy) {
			for (Class<? extends Annotation> t : types) {
				Annotation a = c.getDeclaredAnnotation(t);
				if (a != null) {
					visitor.visitClass(target, c, a);
				}
			}
		}
		for (Class<?> c : hierarchy) {
			for (Field f : c.getDeclaredFields()) {
				for (Class<? extends Annotation> t : types) {
					Annotation a = f.getAnnotation(t);
					if (a != null) {
						visitor.visitField(target, f, a);
					}
				}
			}
		}
		for (Class<? extends Annotation> t : types) {
			for (Method m : Clazzs.getAnnotatedMethods(target.getClass(), t)) {
				visitor.visitMethod(target, m, m.getAnnotation(t));
			}
		}
	}
}
