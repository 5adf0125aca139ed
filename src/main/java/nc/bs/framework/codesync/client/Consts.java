package nc.bs.framework.codesync.client;

import nc.bs.framework.ServiceConfig;

/**
 * Paths of the client's code folder: the version caches under <code>Version/</code> and the class
 * path entries relative to the folder.
 */
public class Consts {

	public static final String VIDFILEPATH = ServiceConfig.getFileBase() + "/Version/PKGVIDCache.dat";

	public static final String VIDJARPATH = ServiceConfig.getFileBase() + "/Version/JARVIDCache.dat";

	public static final String VIDCLSPATH = ServiceConfig.getFileBase() + "/Version/CLSVIDCache.dat";

	public static final String CLASS_PATH = "";

	public static final String EXT_CLASS_PATH = "/extension";

	public static final String LIB_PATH = "/lib/";

	public static final String EXT_LIB_PATH = "/extension/lib/";
}
