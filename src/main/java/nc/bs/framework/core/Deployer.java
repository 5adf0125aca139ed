/*
 * Deploys, undeploys, updates, starts and stops units given as URL arrays, reporting failures as
 * DeployException. The last overload deploys one named unit, read from a stream, into a given
 * container.
 */
package nc.bs.framework.core;

import java.io.InputStream;
import java.net.URL;

import nc.bs.framework.exception.DeployException;

/**
 * 部署器<br>
 */
public interface Deployer {

	void deploy(URL[] urls)  throws DeployException;

	void undeploy(URL[] urls) throws DeployException;

	void update(URL[] urls) throws DeployException;

	void start(URL[] urls) throws DeployException;

	void stop(URL[] urls) throws DeployException;

	public void deploy(String name, Container container, InputStream is)
			 throws DeployException;

}
