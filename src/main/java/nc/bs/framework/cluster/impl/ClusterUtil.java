/*
 * Helpers that store cluster messages as files named msg_<location>.y. A message is serialized
 * into the store directory under a location built from its id and a stamp, and is later loaded or
 * deleted by that location or file. Store paths that start with ${NC_HOME}/ resolve under the NC
 * home, with ${server} taken from the nc.server.name system property. getBrokderServer names the
 * server that a broker proxy talks to, and falls back to this server's own name.
 */
package nc.bs.framework.cluster.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nc.bs.framework.cluster.itf.ClusterBroker;
import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.comn.NetObjectInputStream;
import nc.bs.framework.comn.NetObjectOutputStream;
import nc.bs.framework.comn.cli.ClientProxyImpl;
import nc.bs.framework.server.BusinessAppServer;

public class ClusterUtil {
	private static AtomicInteger atomicFileSerial = new AtomicInteger(0);
	/**
	 * Last stamp handed out by nextStamp, shared by all threads.
	 */
	private static AtomicLong lastStamp = new AtomicLong();
	
	public static String getBrokderServer(ClusterBroker r) {
		String server = null;
		// Only a dynamic proxy whose handler is ClientProxyImpl can name a remote server; anything
		// else, or a null server, falls back to the local server name.
		if (Proxy.isProxyClass(r.getClass())) {
			InvocationHandler handler = Proxy.getInvocationHandler(r);
			if (handler instanceof ClientProxyImpl) {
				ClientProxyImpl cp = (ClientProxyImpl) handler;
				server = cp.getServer();
			}
		}
		if (server == null)
			server = BusinessAppServer.getInstance().getServerName();
		return server;
	}
	
	public static String saveClusterMessage(String storeDir, ClusterMessage message) throws Exception{
		return saveClusterMessage(resolveToFile(storeDir), message);
	}
	
	public static String saveClusterMessage(File storeDir, ClusterMessage message) throws Exception{
		String location = null;
		if (message.getMessageId() != null) {
            // Example: id abc saved with stamp 5001 gives location abc_5001 and file
            // msg_abc_5001.y.
            location = message.getMessageId() + "_" + nextStamp();
        } else {
			location = System.currentTimeMillis() + "_" + atomicFileSerial.incrementAndGet(); //防止文件名冲突	    
        }
		File f = new File(storeDir, ClusterUtil.toFileName(location));
		NetObjectOutputStream objOut = null;
		FileOutputStream fout = null;
		try{
			fout = new FileOutputStream(f);	
			objOut = new NetObjectOutputStream(fout, true, true);
			objOut.writeObject(message);
			objOut.finish();
			objOut.flush();
		} finally{			
			if(fout != null)
				fout.close();
			if(objOut != null)
				objOut.close();
		}
		return location;
	}
	
	public static ClusterMessage loadClusterMessage(String storeDir, String location) throws Exception{
		return loadClusterMessage(resolveToFile(storeDir), location);
	}
	
	public static ClusterMessage loadClusterMessage(File f) throws Exception {
		NetObjectInputStream objIn = null;
		FileInputStream fin = null;
		ClusterMessage msg = null;
		try {			
			fin = new FileInputStream(f);
			objIn = new NetObjectInputStream(fin);
			msg = (ClusterMessage) objIn.readObject();
		} finally {
			if (fin != null)
				fin.close();
			if (objIn != null)
				objIn.close();
		}
		return msg;
	}
	
	public static ClusterMessage loadClusterMessage(File storeDir, String location) throws Exception{
		File f = new File(storeDir, ClusterUtil.toFileName(location));
		return loadClusterMessage(f);
	}
	
	public static void deleteClusterMessage(File storeDir, String location) {
		File f = new File(storeDir, ClusterUtil.toFileName(location));
		if(f.exists()){
			f.delete();
		}
	}
	
	/**
	 * The current time in milliseconds, but always above the last stamp given, so files saved in
	 * one millisecond still sort in the order they were saved.
	 */
	private static long nextStamp() {
		long now = System.currentTimeMillis(), last;
		do {
			last = lastStamp.get();
		} while (!lastStamp.compareAndSet(last, Math.max(now, last + 1)));
		return Math.max(now, last + 1);
	}

	/**
	 * The stamp a message file name msg_&lt;id&gt;_&lt;stamp&gt;.y ends with.
	 */
	static long stampOf(String fileName) {
		// Example: msg_abc_1001.y yields the text between the last underscore and the
		// two-character .y suffix, 1001.
		return Long.parseLong(fileName.substring(fileName.lastIndexOf('_') + 1, fileName.length() - 2));
	}

	public static String toFileName(String location){
		return "msg_" + location + ".y";
	}
	
	public static File resolveToFile(String location) {
		// The prefix counts only at index 0; any other location is used as a plain path.
		int index = location.indexOf("${NC_HOME}/");
		String subLocation = null;
		if (index == 0) {
			subLocation = location.substring("${NC_HOME}/".length());
			String ncHome = RuntimeEnv.getInstance().getCanonicalNCHome();
			HashMap<String, String> varMap = new HashMap<String, String>();
			String server = System.getProperty("nc.server.name");
			// An unset property substitutes empty text for ${server}.
			varMap.put("server", server == null ? "" : server);
			subLocation = replaceVar(subLocation, varMap);
			return new File(ncHome, subLocation);
		}
		return new File(location);
	}

	/**
	 * Replaces each ${key} with its value, then removes any remaining ${...} text and collapses
	 * double slashes. Example: a/${server}/b with server s1 gives a/s1/b; with an empty server it
	 * gives a//b, which becomes a/b.
	 */
	private static String replaceVar(String path, Map map) {
		Iterator itr = map.keySet().iterator();
		String key = "";
		String newPath = path;
		String pattern = "\\$\\{.*\\}";
		while (itr.hasNext()) {
			key = (String) itr.next();
			String tp = "\\$\\{" + key + "\\}";
			newPath = newPath.replaceAll(tp, (String) map.get(key));
		}
		newPath = newPath.replaceAll(pattern, "");
		newPath = newPath.replaceAll("//", "/");
		return newPath;
	}	
}
