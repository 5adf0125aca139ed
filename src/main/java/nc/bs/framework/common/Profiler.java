/*
 * Holds only one shared static logger created for the Profiler class.
 */
package nc.bs.framework.common;

import nc.bs.logging.Log;

public class Profiler {

	public static final Log log = Log.getInstance(Profiler.class);
}
