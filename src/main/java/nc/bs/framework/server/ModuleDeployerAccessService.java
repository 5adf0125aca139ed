/*
 * Updates a module by name on the business app server; a name that resolves to nothing or to a
 * non-updatable container is ignored.
 */
package nc.bs.framework.server;

import nc.bs.framework.core.Container;
import nc.bs.framework.core.ModuleDeployerAccess;
import nc.bs.framework.core.Updatable;

class ModuleDeployerAccessService implements ModuleDeployerAccess {

	public void updateModule(String moduleName) {
		BusinessAppServer server = BusinessAppServer.getInstance();
		Container m = server.getContainer(moduleName);
		if (m instanceof Updatable) {
			((Updatable) m).update();
		}
	}

}
