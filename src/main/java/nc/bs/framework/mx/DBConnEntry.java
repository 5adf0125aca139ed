/*
 * Builds one tab-separated text row for each data source at construction, from that source's
 * DB_CONNECT counter attributes, and keeps the text as the serializable message returned to the
 * monitor client.
 */
package nc.bs.framework.mx;

import java.text.SimpleDateFormat;
import java.util.Date;

import nc.bs.framework.ds.DataSourceMeta;
import nc.bs.framework.ds.DataSourceMetaMgr;
import nc.bs.framework.mx.counter.CounterRegister;
import nc.bs.framework.mx.counter.ICounter;

public class DBConnEntry implements IEntry{
	
	private static final long serialVersionUID = 1434912289383476220L;
	
	private String message;
	
	public DBConnEntry() {
		DataSourceMeta[] metas = DataSourceMetaMgr.getInstance().getDataSourceMetas();
		StringBuffer buffer = new StringBuffer();
		for(DataSourceMeta meta : metas) {
			String dsname = meta.getDataSourceName();
			// The timestamp is taken again for each row, so rows for different data sources can
			// show slightly different times.
			String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			ICounter dbCounter = CounterRegister.getInstance().getCounter("DB_CONNECT",dsname);
			// Widths are minimums only, so a value longer than its width, such as a long driver
			// class name, widens that column and breaks the alignment.
			buffer.append(String.format("%-20s\t%-5s\t%-50s\t%-10s\t%-10s\t%-10s\t%-10s\t%-10s\t%-10s\r\n",
					datetime,dsname,dbCounter.getAttribute("driverClassName"),dbCounter.getAttribute("maxConn"),dbCounter.getAttribute("minConn"),
					dbCounter.getAttribute("usedXAConn"),dbCounter.getAttribute("usedNoXAConn"),dbCounter.getAttribute("xaPoolSize"),
					dbCounter.getAttribute("noXAPoolSize")));
		}
		message = buffer.toString();
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public boolean reserve() {
		// Returns true, unlike the other entries shown, flagging this snapshot to be kept.
		return true;
	}

}
