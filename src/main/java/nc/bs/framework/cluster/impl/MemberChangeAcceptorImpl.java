/*
 * Applies cluster membership changes to the prop.xml file under the NC home, then notifies every
 * registered listener. A failure in either step is logged and rethrown as a RuntimeException. The
 * two change methods are synchronized with each other, and listeners are kept in a synchronized
 * list so they can be registered concurrently.
 */
package nc.bs.framework.cluster.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nc.bs.framework.cluster.MemberChangeAcceptor;
import nc.bs.framework.cluster.MemberChangeListener;
import nc.bs.framework.cluster.tool.PropXmlHandler;
import nc.bs.framework.cluster.tool.ServerNodeInfo;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.core.conf.ServerConf;
import nc.bs.logging.Log;

public class MemberChangeAcceptorImpl implements MemberChangeAcceptor{

	private List<MemberChangeListener> listeners;
	
	public MemberChangeAcceptorImpl() {
		super();
		listeners = Collections.synchronizedList(new ArrayList<MemberChangeListener>());
	}

	public synchronized void addMember(ServerConf conf) {
		try{
			ServerNodeInfo info = new ServerNodeInfo();
			info.setName(conf.getName());
			info.setHttp(conf.getHttpEndpointConf());
			info.setHttps(conf.getHttpsEndpointConf());
			File propXml = new File(RuntimeEnv.getInstance().getNCHome(),"ierp/bin/prop.xml");
			PropXmlHandler.addClusterNode(propXml,info);
			// Iterates over an array copy, so listeners added or removed during notification do
			// not disturb the loop. Listeners are told only after the file update has succeeded.
			for(MemberChangeListener l : listeners.toArray(new MemberChangeListener[0])){
				l.memberAdded(conf);
			}
		}catch(Exception e){
			Log.getInstance(MemberChangeAcceptorImpl.class).error("增加集群节点出错！",e);
			throw new RuntimeException("服务端增加集群节点出错！",e);
		}
	}

	public synchronized void removeMember(String serverName) {
		
		try{
			File propXml = new File(RuntimeEnv.getInstance().getNCHome(),"ierp/bin/prop.xml");
			PropXmlHandler.removeClusterNode(propXml,serverName);			
			for(MemberChangeListener l : listeners.toArray(new MemberChangeListener[0])){
				l.memberRemoved(serverName);
			}
		}catch(Exception e){
			Log.getInstance(MemberChangeAcceptorImpl.class).error("删除集群节点出错！",e);
			throw new RuntimeException("服务端删除集群节点出错！",e);
		}
	}

	public void addMemberChangeListener(MemberChangeListener l) {
		// Null listeners are ignored; a duplicate is kept and notified twice.
		if(l != null)
			listeners.add(l);
	}

	public void removeMemberChangeListener(MemberChangeListener l) {
		listeners.remove(l);
	}
	
}
