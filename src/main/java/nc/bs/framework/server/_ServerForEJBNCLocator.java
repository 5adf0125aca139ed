/*
 * Looks up a component by name in the BusinessAppServer's EJB context, adding nothing to the call.
 */
package nc.bs.framework.server;

import nc.bs.framework.exception.ComponentException;

public class _ServerForEJBNCLocator {
	
	public static Object lookup(String name) throws ComponentException {
		return BusinessAppServer.getInstance().getContextForEJB().lookup(name);
	}
}
