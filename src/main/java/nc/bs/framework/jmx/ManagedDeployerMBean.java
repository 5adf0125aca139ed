/*
 * Standard MBean interface whose three methods become JMX operations, each taking one URL;
 * ManagedDeployer implements it.
 */
package nc.bs.framework.jmx;

import java.net.URL;

import nc.bs.framework.exception.DeployException;

public interface ManagedDeployerMBean {
	void deploy(URL url) throws DeployException;
	void undeploy(URL url) throws DeployException;
	void update(URL url) throws DeployException;
}
