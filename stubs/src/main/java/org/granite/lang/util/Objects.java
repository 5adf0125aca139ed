// Replaces the outside library org.granite (lang utilities), written from its callers.
package org.granite.lang.util;

/**
 * Handed to ObjectsAware components; the tree uses the type only.
 */
public class Objects {
}
