package nc.vo.logging;

import nc.bs.logging.Log;

/**
 * Static debug log of the client side.
 */
public class Debug {

	private static final Log log = Log.getInstance(Debug.class);

	/**
	 * Writes at debug level through the one Log shared by the class; msg is passed on unchanged.
	 */
	public static void debug(String msg) {
		log.debug(msg);
	}
}
