package nc.bs.framework.server;

import java.util.Properties;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Container;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.FrameworkRuntimeException;
import nc.bs.framework.naming.Context;

/**
 * The in-server locator that looks in the module named by nc.targetModule: its own components
 * first, then the public ones of the server. Without nc.targetModule it looks in the public
 * components only.
 */
public class ModuleNCLocator extends NCLocator {

	private Context context;

	/**
	 * The context is fixed here, so an unknown or error module fails at init rather than at
	 * lookup.
	 */
	protected void init(Properties props) {
		String module = getProperty(props, "nc.targetModule");
		BusinessAppServer server = BusinessAppServer.getInstance();
		if (module == null) {
			// Without a module, only public components are visible.
			context = server.getRemoteContext();
		} else {
			Container c = server.getContainer(module);
			if (c == null)
				throw new FrameworkRuntimeException("module not found: " + module);
			context = c.getContext();
		}
	}

	public Object lookup(String name) throws ComponentException {
		return context.lookup(name);
	}
}
