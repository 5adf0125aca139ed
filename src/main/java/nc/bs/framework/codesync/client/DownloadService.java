/*
 * Keeps a client's local code cache in step with a server over HTTP. downloadServerVID fetches the
 * server's version map, sending a digest of the local map when one exists, and stores the reply
 * through VIDManager; an empty reply means nothing changed. downloadClassFIle requests the files
 * of one package, writes them under the file base through writeFile and Util, then records their
 * new version ids. Every request goes through post, which sends the parameters as the body, reads
 * one object back and keeps a session cookie in a system property so that later posts reuse it.
 */
package nc.bs.framework.codesync.client;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.VID;
import nc.bs.framework.comn.NetObjectInputStream;
import nc.vo.logging.Debug;

public class DownloadService {
	
	/**
	 * Endpoint shared by every post call; initVID replaces this default built from ServiceConfig.
	 */
	static String serverUrl = ServiceConfig.getBaseHttpURL() +ServiceConfig.getCodeSyncServletURL();
	
	public static void initVID(String url){
		serverUrl = url;
		
		// The version map is synced before the class loader is obtained for the file base.
		DownloadService.downloadServerVID();
		NCClassLoader.getNCClassLoader(ServiceConfig.getFileBase(),NCClassLoader.class.getClassLoader());
	}
	
	public static String getServerUrl(){
		return serverUrl;
	}
	
	/**
	 * Static synchronized, so it shares the class lock with downloadClassFIle and the two never
	 * interleave their reads and writes of the VIDManager maps.
	 */
	public static synchronized void downloadServerVID() {
		
		try {
			Map serverVids = null;
			VIDManager.getInstance().readClientVID();
			// With no local map, the full map is requested with no digest.
			if(VIDManager.getInstance().getClientVID() == null){//客户端没有vid信息
				String param = "TYPE=downloadPVIDs";
				serverVids = (Map) post(getServerUrl(), param);
				VIDManager.getInstance().setClientVID(serverVids);
				//5.5之前的处理：没有jar的vid信息时清空代码目录（bin和prior目录除外）
				if(VIDManager.getInstance().getClientJarVid().isEmpty()){
					Debug.debug("clear codes before version 5.5 ");
					// Deletes cached files under the file base, skipping any directory whose name
					// ends in bin or prior, then recreates the lib directory.
					Util.clearFile(ServiceConfig.getFileBase());
					Util.mkDir(ServiceConfig.getFileBase()+ServiceConfig.getFileSeparator()+"lib");
				}
				VIDManager.getInstance().saveClientVID();
			}else{//存在则比较，并更新
				Map clientMap = VIDManager.getInstance().getClientVID();
				// The digest is a run of signed decimal numbers, so it is URL-encoded before it
				// goes into the form-style body.
				String param = "TYPE=downloadPVIDs&digest=" + URLEncoder.encode(getDigest(clientMap),"UTF-8");
				serverVids = (Map) post(getServerUrl(), param);
				if(serverVids.isEmpty()){
					Debug.debug("client and server vid is same");
				}else{
					Debug.debug("client and server vid is not same");
					VIDManager.getInstance().setClientVID(serverVids);
					VIDManager.getInstance().saveClientVID();
				}
				//5.5升级时，从5.01升级则生成CLSVIDCache.dat
				if( !VIDManager.getInstance().getClientJarVid().isEmpty() && VIDManager.getInstance().getClientCLSVid().isEmpty()){
					Debug.debug("process 5.5 before version update and create CLSVIDCache.dat");
					update501to55(VIDManager.getInstance().getClientJarVid(),VIDManager.getInstance().getClientCLSVid());
					VIDManager.getInstance().saveClientJarVID();
					VIDManager.getInstance().saveClientCLSVID();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	
	/**	
	 * 处理以前的CLSVIDCache.dat内容
	 */
	private static void update501to55(Map<String, String> mapJar, Map<String, Map<String, String>> mapRes) {
		// Every non-jar key is moved out of mapJar into the class version store, split at the
		// first "P:" or, failing that, the first "TP". For example, "a.bP:x" gives package "a.b"
		// and location "P:x". A key whose marker is missing or at index 0 is still removed but not
		// moved.
		List<String> clearList = new ArrayList<String>();
		for (String key : mapJar.keySet()) {
			if (key.endsWith(".jar")) {
				System.out.println("Jar:" + key);
			} else {
				clearList.add(key);
				//用VIDManager.getInstance().UpdateClientClsVID替换
				int normalIndex = key.indexOf("P:");
				int intIndex = normalIndex < 0 ? key.indexOf("TP") : normalIndex;
				if (intIndex > 0) {
					String pkgName = key.substring(0, intIndex);
					String strLoc = key.substring(intIndex);
					VIDManager.getInstance().UpdateClientClsVid(pkgName, strLoc, mapJar.get(key));
				}
			}
		}
		// Keys are removed in a second pass, because removing them while iterating keySet would
		// throw ConcurrentModificationException.
		for (String key : clearList) {
			mapJar.remove(key);
		}
		VIDManager.getInstance().saveClientCLSVID();
	}	
	
	/**
	 * Runs the conversion on a version map read from a fixed local path, with an empty resource
	 * map.
	 */
	public static void main(String[] args){
		Map<String, String> mapJar = Util.readFromFile("c://JARVIDCache.dat");
		Map<String, Map<String, String>> mapRes = new HashMap<String, Map<String, String>>();
		DownloadService.update501to55(mapJar, mapRes);
		System.out.println("aa");
	}
	
	/**
	 * 产生摘要
	 * @param   map
	 */
	public static String getDigest(Map<String, VID[]> map) {
		// Keys are sorted so that the same map always yields the same string whatever its
		// iteration order. Each key is followed by location plus pid of each of its VIDs. The MD5
		// bytes are appended as signed decimals, so bytes {-1, 16} give "-116". If MD5 or UTF-8 is
		// unavailable, the result is an empty string.
		StringBuffer digest = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// a map entry is a a String-VID[] pair
			String[] pkgAry = new String[map.keySet().size()];
			map.keySet().toArray(pkgAry);
			StringBuffer sb = new StringBuffer();
			Arrays.sort(pkgAry);
			for (String str : pkgAry) {
				sb.append(str);
				VID[] vids = map.get(str);
				for (int i = 0; i < vids.length; i++) {
					VID vid = vids[i];
					sb.append(vid.getLocation() + vid.getPid());
				}
			}
			byte[] digestBytes = md.digest(sb.toString().getBytes("UTF-8"));
			if (digestBytes != null) {
				int n = digestBytes.length;
				for (int i = 0; i < n; i++) {
					digest.append(digestBytes[i]);
				}
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace(System.out);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return digest.toString();
	}
	
	/**
	 * 从服务端下载jar包或patch、resource文件
	 * @param   packName
	 * @param   vids
	 * @param   className 
	 * @param   type 下载类型，随请求发送到服务端
	 */
	public static synchronized void downloadClassFIle(String packName, List<VID> vids,String className,int type) throws ClassNotFoundException {
		// Jar versions are keyed by location minus its first two characters, to match the bare
		// file name that writeFile looks up. Other locations keep their full text for
		// UpdateClientClsVid.
		HashMap<String, String> downJarVersion = new HashMap<String, String>();
		HashMap<String, String> downNotJarVersion = new HashMap<String, String>();
		
		StringBuffer sbRet = new StringBuffer();
		for (int i=0; i<vids.size(); i++) {
			VID vid = vids.get(i);
			String strLocation = vid.getLocation();
			
			// Builds a comma-joined location list with no trailing comma.
			if (i == vids.size()-1)
				sbRet.append(strLocation);
			else
				sbRet.append(strLocation).append(",");
			
			if (strLocation.endsWith(".jar")) {
				downJarVersion.put(strLocation.substring(2), vid.getPid());
			} else {
				downNotJarVersion.put(strLocation, vid.getPid());
			}
		}
		
		//客户端实际需要请求的jar包或lib包		
		String path=sbRet.toString();
		
		String param = "TYPE=downloadPackage&packageName=" + packName + "&locale=" + path+"&class="+
		className+"&type=" + type;
		Debug.debug("down info::"+param);
		List<ClassFileVO> classFileList = new ArrayList<ClassFileVO>();
		try {
		    // Any failure here, including an unreachable server, is turned into
		    // ClassNotFoundException for the class-loading caller.
		    classFileList = (List<ClassFileVO>)post(getServerUrl(), param);
		} catch (Throwable e) {
		    e.printStackTrace();
		    throw new ClassNotFoundException("code download exception,pls check server is started..");
		}
		// A null reply writes nothing and leaves all versions unchanged.
		if (classFileList != null) {
		    try {
		        writeFile(classFileList, packName, type, downJarVersion);
		    } catch (IOException e) {
		        throw new ClassNotFoundException("code download exception,the files of " + packName + " cannot be written", e);
		    }
		    // Non-jar versions are recorded only after writeFile succeeds; a write failure throws
		    // first, so the old versions remain.
		    for (String strLoc : downNotJarVersion.keySet()) {
		    	VIDManager.getInstance().UpdateClientClsVid(packName, strLoc, downNotJarVersion.get(strLoc));
		    }
		    if (downNotJarVersion.size() > 0) {
		    	VIDManager.getInstance().saveClientCLSVID();
		    }
		}

	}
	
	/**
	 * 写文件
	 * @param   classFileList
	 * @param   packName
	 * @param   type
	 * @param   downVersion
	 */
	private static void writeFile(List<ClassFileVO> classFileList, String packName, int type, HashMap<String, String> downVersion) throws IOException {
		// Jars go to the lib directory, under extension when isExt. Each jar's version is taken
		// from downVersion, so a jar name that was not requested is stored with a null version.
		// The jar version file is saved once, after the loop, if any jar was written. Other files
		// go into the package's directory.
		boolean isUpdateClientJar =false;
		File rootfile = new File(ServiceConfig.getFileBase());
		if (!rootfile.exists()) {
			rootfile.mkdirs();
		}
		Iterator iter = classFileList.iterator();
        while (iter.hasNext()) {
        	ClassFileVO classFile = (ClassFileVO) iter.next();
        	
            byte[] content = classFile.getByteCodes();
            String filename = classFile.getFileName();
            if (filename.endsWith(".jar")) {
                isUpdateClientJar=true;
            	String fileStr =Util.getJarDirectory(classFile.isExt());
            	File tedirectory =new File(fileStr);
            	if(!tedirectory.exists()){
					tedirectory.mkdirs();
	            	
            	}
            	String filePath = fileStr + filename;
            	Debug.debug("downloading the jar file:"+filePath);
    			Util.copyFiletoLocal(filePath, false, content);
                VIDManager.getInstance().getClientJarVid().put(filename,downVersion.get(filename));
            	
            } else {//不是jar文件
        		StringBuffer file = new StringBuffer();
        		Debug.debug("downloading patch or resource file:"+filename);
        		String current_directory = Util.getDirectory(classFile.isExt(),packName);
        		File tedirectory =new File(current_directory);
    			if(!tedirectory.exists()){
    				tedirectory.mkdirs();
    				
    			}
    			file.append(current_directory).append(filename);
    			Util.copyFiletoLocal(file.toString(), false, content);
            }
        }
        if (isUpdateClientJar)
        	VIDManager.getInstance().saveClientJarVID();
	}
	
	/**
	 * 上传并下载
	 * @param   host
	 * @param   param 
	 */
	public static Object post(String host, String param) throws IOException, ClassNotFoundException{
		// Sends param as the request body and returns the single object read from the response.
		// The cast for the Cookie header assumes an HTTP URL.
		NetObjectInputStream in = null;
		URLConnection con = null;
		PrintWriter pw = null;
		try  {
		    Object result = null;
		    //首先向服务端发送一个请求
		    URL url = new URL(host);
	 	    con = url.openConnection();
		    String sessionid = System.getProperty("jsessionid.cookie");
	        if(sessionid != null) {
	            ((HttpURLConnection)con).setRequestProperty("Cookie", sessionid);
	        }
	        con.setDoOutput(true);
		    pw = new PrintWriter(con.getOutputStream());
		    pw.write(param);
		    pw.flush();
		    pw.close();
		    result = NetObjectInputStream.readObject(con.getInputStream(), null);
		    // A cookie is captured only while none is stored, so the first session id found is
		    // reused for the life of the JVM.
		    if(sessionid == null) {
		        List<String> cookieVal = con.getHeaderFields().get("Set-Cookie");
		        sessionid = jsessionIdCookie(cookieVal);
		        if(sessionid != null) {
		            System.setProperty("jsessionid.cookie", sessionid);
		        }
		    }
		    return result;
		}finally{
			if(in!=null) in.close();
			if(pw!=null) pw.close();
		}
	}
	
	/**
	 * Keeps only the part before the first ';', so "JSESSIONID=abc; Path=/" yields
	 * "JSESSIONID=abc". The first non-blank value containing the name in all upper or all lower
	 * case is returned; otherwise the result is null.
	 */
	private static String jsessionIdCookie(List<String> list) {
		if(list != null) {
		    for(String s: list) {
		        int index = s.indexOf(";");
		        if(index > 0) {
		            s = s.substring(0, index);
		        }
		        if(s.trim().length() > 0) {
		            if(s.indexOf("JSESSIONID") >= 0 || s.indexOf("jsessionid") >= 0) {
		                return s;
			        }
			    }
			}
		}
		return null;
		
	}
	
}
