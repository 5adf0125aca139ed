// Replaces the outside library org.granite (XML visitors), written from its callers.
package org.granite.xv;

/**
 * Where a visitor takes its value from: TEXT is the element's text.
 */
public enum Option {
	TEXT
}
