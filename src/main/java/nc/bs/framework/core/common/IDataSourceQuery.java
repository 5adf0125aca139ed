/*
 * Declares lookups for data source names and their metadata arrays.
 */
package nc.bs.framework.core.common;

import nc.bs.framework.ds.DataSourceMeta;

/**
 * 数据源查询接口
 */
public interface IDataSourceQuery {
	String[] getDataSorceNames();
	DataSourceMeta[] getDataSourceMetas();
}
