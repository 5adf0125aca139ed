/*
 * Exposes a Deployer to JMX as a standard MBean through ManagedDeployerMBean. Each operation wraps
 * its single URL in a one-element array, passes it to the matching Deployer method and lets
 * DeployException reach the JMX caller.
 */
package nc.bs.framework.jmx;

import java.net.URL;

import nc.bs.framework.core.Deployer;
import nc.bs.framework.exception.DeployException;

public class ManagedDeployer implements ManagedDeployerMBean {
	private Deployer deployer;
	public ManagedDeployer(Deployer deployer) {
		this.deployer = deployer;
	}
	public void deploy(URL url) throws DeployException {
		deployer.deploy(new URL[]{url});
	}

	public void undeploy(URL url) throws DeployException {
		deployer.undeploy(new URL[]{url});
	}

	public void update(URL url) throws DeployException {
		deployer.update(new URL[]{url});

	}

}
