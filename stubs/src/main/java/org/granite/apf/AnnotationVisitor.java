// Replaces the outside library org.granite (annotation processing framework), written from its callers.
package org.granite.apf;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Called by AnnotationProcessor for each annotation of a supported type found on the target's
 * classes, fields and methods.
 */
public interface AnnotationVisitor {

	void visitClass(Object target, Class<?> clz, Annotation annotation);

	void visitField(Object target, Field field, Annotation annotation);

	void visitMethod(Object target, Method method, Annotation annotation);

	List<Class<? extends Annotation>> getSupportedAnnotations();
}
