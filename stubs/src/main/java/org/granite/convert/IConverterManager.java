// Replaces the outside library org.granite (type conversion), written from its callers.
package org.granite.convert;

/**
 * Finds the converter for a target type.
 */
public interface IConverterManager {

	/**
	 * The converter for the type, or null when there is none.
	 */
	Converter getConverter(Class<?> toClass);
}
