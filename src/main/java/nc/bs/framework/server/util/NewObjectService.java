/*
 * Creates business objects by handing each call to the BusinessAppServer singleton's newBizObject,
 * with or without a module name and constructor arguments.
 */
package nc.bs.framework.server.util;

import nc.bs.framework.server.BusinessAppServer;

public class NewObjectService {

	public NewObjectService() {

	}

	public static Object newInstance(String moduleName, String className) {
		return BusinessAppServer.getInstance().newBizObject(moduleName, className);
	}

	public static Object newInstance(String moduleName, String className, Object[] args) {
		return BusinessAppServer.getInstance().newBizObject(moduleName, className, args);
	}

	public static Object newInstance(String className, Object[] args) {
		return BusinessAppServer.getInstance().newBizObject(className, args);
	}

	/**
	 * Delegates with an empty argument array.
	 */
	public static Object newInstance(String className) {
		return newInstance(className, new Object[0]);
	}
}
