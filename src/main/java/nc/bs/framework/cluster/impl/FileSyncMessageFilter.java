/*
 * Accepts only messages that carry both a fileName header and a fileSync header; the header values
 * are not checked.
 */
package nc.bs.framework.cluster.impl;

import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.cluster.itf.ClusterMessageFilter;
import nc.bs.framework.cluster.itf.ClusterMessageHeader;

public class FileSyncMessageFilter implements ClusterMessageFilter {
	@Override
	public boolean accept(ClusterMessage message){
		ClusterMessageHeader header = message.getHeader("fileName");
		ClusterMessageHeader funcHeader = message.getHeader("fileSync");
		if (null != header && funcHeader != null)
			return true;
		else
			return false;
	}
}
