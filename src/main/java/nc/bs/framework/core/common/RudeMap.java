/*
 * Subclass of HashMap with Object keys and values, fixed serialVersionUID.
 */
package nc.bs.framework.core.common;

import java.util.HashMap;

public class RudeMap extends HashMap<Object, Object> {

	private static final long serialVersionUID = -8984479576013825779L;

}
