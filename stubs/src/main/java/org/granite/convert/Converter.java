// Replaces the outside library org.granite (type conversion), written from its callers.
package org.granite.convert;

/**
 * Converts a value to one target type.
 */
public interface Converter {

	Object convert(Object from, Class<?> toClass);
}
