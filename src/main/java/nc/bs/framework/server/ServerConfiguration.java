/*
 * Gives server code one shared object for reading the loaded Configuration. Data source names and
 * DataSourceMeta objects are rebuilt from the configured DataSourceConfs on each call. Cluster
 * questions (single or master server, peer names, connector URLs) go straight to the
 * Configuration. The shared instance starts over a Configuration made with its no-argument
 * constructor until the package-private setter replaces it.
 */
package nc.bs.framework.server;

import java.util.ArrayList;
import java.util.List;

import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.core.conf.DataSourceConf;
import nc.bs.framework.core.conf.ServerConf;
import nc.bs.framework.ds.DataSourceMeta;

/**
 * The server-wide view of the configuration that BusinessAppServer read at init: data sources
 * and the addresses of the cluster's servers.
 */
public class ServerConfiguration {

	/**
	 * Replaced through setServerConfiguration; callers that kept an earlier reference keep the old
	 * object.
	 */
	private static ServerConfiguration instance = new ServerConfiguration(new Configuration());

	private Configuration conf;

	ServerConfiguration(Configuration conf) {
		this.conf = conf;
	}

	public static ServerConfiguration getServerConfiguration() {
		return instance;
	}

	/**
	 * Package-private, so only code in this package can swap the shared instance.
	 */
	static void setServerConfiguration(ServerConfiguration sc) {
		instance = sc;
	}

	/**
	 * One name per DataSourceConf, in the order the Configuration returns them.
	 */
	public String[] getDataSourceNames() {
		DataSourceConf[] dss = conf.getDataSourceConfs();
		String[] names = new String[dss.length];
		for (int i = 0; i < dss.length; i++) {
			names[i] = dss[i].getDataSourceName();
		}
		return names;
	}

	/**
	 * Builds new DataSourceMeta objects on each call, copying name, driver, URL, user, password
	 * and the max and min connection counts from each conf.
	 */
	public DataSourceMeta[] getDataSourceMetas() {
		List<DataSourceMeta> metas = new ArrayList<DataSourceMeta>();
		for (DataSourceConf ds : conf.getDataSourceConfs()) {
			metas.add(new DataSourceMeta(ds.getDataSourceName(), ds.getDriverClassName(), ds.getDatabaseUrl(),
					ds.getUser(), ds.getPassword(), ds.getMaxCon(), ds.getMinCon()));
		}
		return metas.toArray(new DataSourceMeta[metas.size()]);
	}

	/** The base URL (http, else https) of the named server, or null if it is not configured. */
	public String getAddressOfServer(String serverName) {
		ServerConf sc = conf.getServerConf(serverName);
		return sc == null ? null : sc.getEndpoint();
	}

	public boolean isSingle() {
		return conf.isSingle();
	}

	public boolean isMaster() {
		return conf.isMaster();
	}

	public String[] getPeerServers() {
		return conf.getPeerServerNames();
	}

	public String getMasterServerName() {
		return conf.getMasterServerName();
	}

	/**
	 * Resolves the master's name first, then asks the Configuration for that server's connector
	 * URL.
	 */
	public String getMasterEndpointURL() {
		return conf.getConnectorUrl(getMasterServerName());
	}

	public String getServerEndpointURL(String server) {
		return conf.getConnectorUrl(server);
	}
}
