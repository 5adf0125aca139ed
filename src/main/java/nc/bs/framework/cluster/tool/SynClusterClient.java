/*
 * Tells running cluster nodes that a server joined or left by calling MemberChangeAcceptor on each
 * node through a remote service lookup. It reports which nodes could not be reached or refused the
 * change.
 */
package nc.bs.framework.cluster.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import nc.bs.framework.cluster.MemberChangeAcceptor;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.conf.ServerConf;
import nc.bs.logging.Log;

public class SynClusterClient {

	
	/**
	 * baseUrls maps node name to base URL. Each node is tried on its own, and any node whose
	 * lookup or addMember call throws is added to the returned list, which is empty when all
	 * succeed.
	 */
	public List<String> addServer(Map<String,String> baseUrls, ServerNodeInfo newNode) {
		List<String> failedNode=new ArrayList<String>();
		try {
			for (String nodeName:baseUrls.keySet()) {
				String baseURL = baseUrls.get(nodeName);
				try{
					MemberChangeAcceptor service = getService(baseURL);
					service.addMember(convertToServerConf(newNode));
				}catch(Exception e){
					failedNode.add(nodeName);
				}
			}
			return failedNode;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public List<String> removeServer(Map<String,String> baseUrls, String delNodeName) {
		List<String> failedNode=new ArrayList<String>();
		try {
			for (String nodeName:baseUrls.keySet()) {
				String baseURL = baseUrls.get(nodeName);
				try{
					MemberChangeAcceptor service = getService(baseURL);
					service.removeMember(delNodeName);
				}catch(Exception e){
					failedNode.add(nodeName);
				}
			}
			return failedNode;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only name and the http and https endpoints are carried over; javaHome, jvmArgs and
	 * servicePort are not sent.
	 */
	private ServerConf convertToServerConf(ServerNodeInfo node) {
		ServerConf conf=new ServerConf();
		conf.setName(node.getName());
		conf.setHttpEndpointConf(node.getHttp());
		conf.setHttpsEndpointConf(node.getHttps());
		return conf;
	}

	private MemberChangeAcceptor getService(String baseURL) {
		MemberChangeAcceptor service=null;
		try {
			Properties props=new Properties();
			// Each call builds a fresh locator bound to this node's dispatcher servlet, whose
			// address is formed by appending the servlet path to the base URL.
			props.setProperty("SERVICEDISPATCH_URL", baseURL+"/ServiceDispatcherServlet");
			service=NCLocator.getInstance(props).lookup(MemberChangeAcceptor.class);
		} catch (Exception e) {
			Log.getInstance(getClass()).error(e);
			throw new RuntimeException(e);
		}
		return service;
	}
}
