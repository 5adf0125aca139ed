/*
 * Deploys content read from a stream into a LightContainer under a context name.
 */
package nc.bs.framework.core;

import java.io.InputStream;

import nc.bs.framework.exception.DeployException;

public interface LightDeployer {

	void deploy(String contextName, LightContainer runtimCon, InputStream in)
			throws DeployException;
}
