// Replaces the outside library org.granite (XML visitors), written from its callers.
package org.granite.xv;

/**
 * Maps an element name to a property name.
 */
public interface NameRule {

	String toProperty(String elementName);
}
