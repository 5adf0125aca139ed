package nc.bs.framework.core.conf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The server configuration read from ierp/bin/prop.xml and ierp/bin/servicerun.xml. Without a
 * cluster the server is single; this server's name is the system property nc.server.name
 * (default "server").
 */
public class Configuration implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The path of the remote call servlet under a server's endpoint. */
	public static final String CONNECTOR_PATH = "/ServiceDispatcherServlet";

	private boolean hotDeploy;

	private boolean encoded;

	private List<DataSourceConf> dataSourceConfs = new ArrayList<DataSourceConf>();

	private List<WebServerConf> webServerConfs = new ArrayList<WebServerConf>();

	private ServerConf serverConf;

	private ClusterConf clusterConf;

	private ServiceAssignConf serviceAssignConf;

	public boolean isHotDeploy() {
		return hotDeploy;
	}

	public void setHotDeploy(boolean hotDeploy) {
		this.hotDeploy = hotDeploy;
	}

	public boolean isEncoded() {
		return encoded;
	}

	public void setEncoded(boolean encoded) {
		this.encoded = encoded;
	}

	public void addDataSourceConf(DataSourceConf conf) {
		dataSourceConfs.add(conf);
	}

	public DataSourceConf[] getDataSourceConfs() {
		return dataSourceConfs.toArray(new DataSourceConf[dataSourceConfs.size()]);
	}

	public void addWebServerConf(WebServerConf conf) {
		webServerConfs.add(conf);
	}

	public ServerConf getServerConf() {
		return serverConf;
	}

	public void setServerConf(ServerConf serverConf) {
		this.serverConf = serverConf;
	}

	public ClusterConf getClusterConf() {
		return clusterConf;
	}

	public void setClusterConf(ClusterConf clusterConf) {
		this.clusterConf = clusterConf;
	}

	public void setServiceAssignConf(ServiceAssignConf serviceAssignConf) {
		this.serviceAssignConf = serviceAssignConf;
	}

	public String getServerName() {
		// Read on every call, so changing the system property changes every name-based answer
		// below.
		return System.getProperty("nc.server.name", "server");
	}

	public boolean isSingle() {
		return clusterConf == null;
	}

	/** A single server is its own master. */
	public boolean isMaster() {
		// In a cluster the master must be set.
		return isSingle() || clusterConf.getMaster().getName().equals(getServerName());
	}

	public String getMasterServerName() {
		return isSingle() ? getServerName() : clusterConf.getMaster().getName();
	}

	/** The names of the cluster's peers, this server left out. */
	public String[] getPeerServerNames() {
		List<String> names = new ArrayList<String>();
		if (!isSingle()) {
			for (ServerConf sc : clusterConf.getPeers()) {
				// Only this server is left out; the master appears only if it is also listed as a
				// peer.
				if (!sc.getName().equals(getServerName()))
					names.add(sc.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** The configured server of that name: the standalone one, the master or a peer; else null. */
	public ServerConf getServerConf(String server) {
		// The server name must not be null. The standalone conf is tried first, then the master,
		// then the peers, and the first match wins.
		if (serverConf != null && server.equals(serverConf.getName()))
			return serverConf;
		if (clusterConf != null) {
			if (server.equals(clusterConf.getMaster().getName()))
				return clusterConf.getMaster();
			for (ServerConf sc : clusterConf.getPeers()) {
				if (server.equals(sc.getName()))
					return sc;
			}
		}
		return null;
	}

	/** The URL of the remote call servlet of that server, or null if it is not configured. */
	public String getConnectorUrl(String server) {
		ServerConf sc = getServerConf(server);
		return sc == null || sc.getEndpoint() == null ? null : sc.getEndpoint() + CONNECTOR_PATH;
	}

	public boolean isBgThreadEnabled() {
		// Without servicerun.xml, background threads are enabled.
		return serviceAssignConf == null || serviceAssignConf.isEnableBgThread();
	}

	/** True when servicerun.xml assigns the service to that server, or does not assign it at all. */
	public boolean isServiceConfigAt(String service, String server) {
		// Without servicerun.xml, every service is allowed on every server.
		return serviceAssignConf == null || serviceAssignConf.isServiceConfigAt(service, server);
	}
}
