/*
 * JMX adapter that delegates each operation to the wrapped server: start and stop go to the server
 * itself, while the role and master queries read its configuration afresh on every call.
 */
package nc.bs.framework.jmx;

import nc.bs.framework.core.Server;

/**
 * Forwards the JMX operations to the server and its configuration.
 */
public class ManagedServer implements ManagedServerMBean {

	private Server server;

	public ManagedServer(Server server) {
		this.server = server;
	}

	public void start() throws Exception {
		server.start();
	}

	public void stop() throws Exception {
		server.stop();
	}

	public String getServerName() {
		return server.getServerName();
	}

	public boolean isSingle() {
		return server.getConfiguration().isSingle();
	}

	public boolean isMaster() {
		return server.getConfiguration().isMaster();
	}

	public String getMasterServerName() {
		return server.getConfiguration().getMasterServerName();
	}
}
