/*
 * Subclass of HashSet holding Object elements, with a fixed serialVersionUID.
 */
package nc.bs.framework.core.common;

import java.util.HashSet;

public class RudeSet extends HashSet<Object> {

	private static final long serialVersionUID = -8711968782294829862L;

}
