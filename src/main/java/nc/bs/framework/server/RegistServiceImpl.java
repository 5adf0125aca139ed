/*
 * Registers a component at run time in a module container found by name on the BusinessAppServer.
 * It builds the implementation object and hands it to the container's builder; an unknown module
 * raises ComponentException.
 */
package nc.bs.framework.server;

import nc.bs.framework.common.RegistService;
import nc.bs.framework.core.Container;
import nc.bs.framework.core.Scope;
import nc.bs.framework.exception.ComponentException;

public class RegistServiceImpl implements RegistService{
	
	public void registComponent(String moduleName, String name, int pri,
			String[] itfNames, String impName, boolean singleton,
			boolean remote, boolean supportAlias) throws ComponentException {
		
		BusinessAppServer server = BusinessAppServer.getInstance();
		Container module = server.getContainer(moduleName);
		if(module != null){
			Scope scope = singleton ? Scope.SINGLETON : Scope.PROTOTYPE;
			Object obj = null;
			try {
				// The class is resolved through the module's own class loader and built with its
				// no-argument constructor; any failure is wrapped in a ComponentException that
				// names the component.
				obj = module.getClassLoader().loadClass(impName).newInstance();
			} catch (Exception e) {
				throw new ComponentException(name, "regist componet at module:"+moduleName+" error", e); 
			}
			module.newBuilder()
			.name(name)
			.asPublic(true)
			.export(itfNames)
			.to(obj)
			.scope(scope)
			.asRemote(remote)
			.bindin(supportAlias);
		}else{
			throw new ComponentException("The module: " + moduleName+" is not found or is an error module");
		}
	}
}
