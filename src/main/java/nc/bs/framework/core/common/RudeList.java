/*
 * Subclass of ArrayList holding Object elements, with fixed serialVersionUID.
 */
package nc.bs.framework.core.common;

import java.util.ArrayList;

public class RudeList extends ArrayList<Object>{

	private static final long serialVersionUID = -3290199102685756669L;

}
