package nc.bs.framework.ds;

import nc.bs.framework.server.ServerConfiguration;

/**
 * The data sources of the running server's configuration; the first one is the default.
 */
public class DataSourceMetaMgr {

	private static final DataSourceMetaMgr instance = new DataSourceMetaMgr();

	private DataSourceMetaMgr() {
	}

	public static DataSourceMetaMgr getInstance() {
		return instance;
	}

	public DataSourceMeta[] getDataSourceMetas() {
		// Nothing is cached here; each call reads the current server configuration.
		return ServerConfiguration.getServerConfiguration().getDataSourceMetas();
	}

	/** The first configured data source, or null when there is none. */
	public DataSourceMeta getDataSourceMeta() {
		DataSourceMeta[] metas = getDataSourceMetas();
		// Index 0 is the default data source.
		return metas.length == 0 ? null : metas[0];
	}

	/** The data source of that name, or null. */
	public DataSourceMeta getDataSourceMeta(String name) {
		// name must not be null; if names repeat, the first match wins.
		for (DataSourceMeta meta : getDataSourceMetas()) {
			if (name.equals(meta.getDataSourceName()))
				return meta;
		}
		return null;
	}
}
