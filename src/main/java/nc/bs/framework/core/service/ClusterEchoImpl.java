/*
 * Builds a text report of the server answering the call: the message plus this node's
 * configuration, current time and caller sysid, followed by one line per live server instance if
 * any can be listed.
 */
package nc.bs.framework.core.service;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Server;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.server.LiveServerAgent;
import nc.bs.framework.server.ServerInstance;

public class ClusterEchoImpl implements IClusterEcho {
	private static final String clusterMsg = " [server=%s, master=%s, single=%s, time: %s, sysid: %s]";
	@Override
	public String echo(String msg) {
		Configuration cfg = NCLocator.getInstance().lookup(Server.class).getConfiguration();
		// A null message becomes an empty prefix, so echo(null) starts directly with the bracketed
		// details; the time is raw milliseconds from System.currentTimeMillis.
		String result = (msg == null ? "" : msg) + String.format(clusterMsg, cfg.getServerName()
				, cfg.isMaster(),cfg.isSingle(),System.currentTimeMillis(), InvocationInfoProxy.getInstance().getSysid()) ;
		// If looking up or listing live servers fails, only the header line built above is
		// returned.
		try{
			// 获取所有有效节点
			LiveServerAgent lsa = NCLocator.getInstance().lookup(LiveServerAgent.class);
			ServerInstance[] instances = lsa.getServerInstances();
			if(instances != null && instances.length > 0){
				StringBuffer sb = new StringBuffer(result);
				// Each instance goes on its own CRLF-separated line, rendered by its toString.
				for(ServerInstance inst : instances){
					sb.append("\r\n");
					sb.append(inst);
				}
				result = sb.toString();
			}
		}catch(Exception e){
		}
		return result;
	}

}
