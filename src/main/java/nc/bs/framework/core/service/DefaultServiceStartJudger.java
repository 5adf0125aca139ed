/*
 * Decides whether a service may run on a server by asking the server Configuration; the
 * one-argument form checks against the current server's own name.
 */
package nc.bs.framework.core.service;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Server;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.exception.FrameworkRuntimeException;
import nc.bs.framework.server.BusinessAppServer;

public class DefaultServiceStartJudger implements IServiceStartJudge {

	@Override
	public boolean canRun(String service, String serverName) {
		Configuration config = NCLocator.getInstance().lookup(Server.class).getConfiguration();
		// Outside single mode a null or empty server name throws FrameworkRuntimeException; in
		// single mode any name, even null, goes to isServiceConfigAt.
		if(!config.isSingle()){
			if(serverName == null || "".equals(serverName))
				throw new FrameworkRuntimeException("You can't specify null serverName at non-standalone server instance");
		}
		return config.isServiceConfigAt(service, serverName);
	}

	@Override
	public boolean canRun(String service) {
		// This form reads the configuration from BusinessAppServer, not through NCLocator.
		Configuration config = BusinessAppServer.getInstance().getConfiguration();
		return canRun(service, config.getServerName());
	}

}
