// Replaces the outside library org.granite (XML visitors), written from its callers.
package org.granite.xv.namerule;

import java.util.HashMap;
import java.util.Map;

import org.granite.xv.NameRule;

/**
 * Maps aliased element names to their property; any other name is the property name itself.
 */
public class MapperNameRule implements NameRule {

	private final Map<String, String> aliases = new HashMap<String, String>();

	public void alias(String elementName, String property) {
		aliases.put(elementName, property);
	}

	public String toProperty(String elementName) {
		String p = aliases.get(elementName);
		return p == null ? elementName : p;
	}
}
