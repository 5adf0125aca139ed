/*
 * Answers data source queries by reading the names and metadata held in the shared server
 * configuration.
 */
package nc.bs.framework.server;

import nc.bs.framework.core.common.IDataSourceQuery;
import nc.bs.framework.ds.DataSourceMeta;

public class DataSourceQuery implements IDataSourceQuery{
	public String[] getDataSorceNames()
	{
		return ServerConfiguration.getServerConfiguration().getDataSourceNames();
	}

	public DataSourceMeta[] getDataSourceMetas() {
		return ServerConfiguration.getServerConfiguration().getDataSourceMetas();
	}
}
