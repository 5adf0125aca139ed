/*
 * Plain holder for one cluster server's settings. It is filled either by PropXmlHandler from
 * prop.xml or by readFromXml, which maps an XML file onto this class through XMLToObject.
 */
package nc.bs.framework.cluster.tool;

import java.io.File;

import nc.bs.framework.core.conf.EndpointConf;
import nc.bs.logging.Log;
import nc.vo.jcom.xml.XMLToObject;

public class ServerNodeInfo {
	/**
	 * Fields are public, and null means unset. PropXmlHandler.addServer substitutes defaults for a
	 * null javaHome, jvmArgs or servicePort.
	 */
	public String javaHome = null;
    public String name = null;
    public String jvmArgs = null;
    public String servicePort = null;
    /**
     * These stay null when the server has no http or https block. SynClusterClient passes them
     * straight into ServerConf.
     */
    public EndpointConf http = null;
	public EndpointConf https = null;

	public EndpointConf getHttp() {
    	return http;
    }


	public void setHttp(EndpointConf http) {
    	this.http = http;
    }


	public EndpointConf getHttps() {
    	return https;
    }


	public void setHttps(EndpointConf https) {
    	this.https = https;
    }


	public String getName() {
    	return name;
    }
	
	
	public void setName(String name) {
    	this.name = name;
    }
	
	
	public String getJavaHome() {
    	return javaHome;
    }
	
	
	public void setJavaHome(String javaHome) {
    	this.javaHome = javaHome;
    }

	
	public String getJvmArgs() {
    	return jvmArgs;
    }

	
	public void setJvmArgs(String jvmArgs) {
    	this.jvmArgs = jvmArgs;
    }
	
	
	public String getServicePort() {
    	return servicePort;
    }
	
	
	public void setServicePort(String servicePort) {
    	this.servicePort = servicePort;
    }


	/**
	 * Any read or mapping failure is logged with the file name and rethrown as RuntimeException.
	 */
	public static ServerNodeInfo readFromXml(File fileName) {
		ServerNodeInfo result=null;
		try{
			result=(ServerNodeInfo) XMLToObject.getJavaObjectFromFile(fileName, ServerNodeInfo.class,true);
		}catch(Exception e){
			Log.getInstance(ServerNodeInfo.class).error("读取"+fileName+"xml出错！",e);
			throw new RuntimeException(e);
		}
		return result;
	}
}
