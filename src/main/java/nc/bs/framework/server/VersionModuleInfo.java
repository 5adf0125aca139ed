/*
 * Detects changes in a deployed module directory by reducing lists of file URLs to digest strings
 * with StringUtil.digest. One digest covers the deploy XML, private libraries, classes and
 * resources, client classes and resources, and client libraries. A second digest covers the var
 * libraries and var classes. The constructor takes the first snapshot of both; needRedeploy and
 * needUpdate compare each stored digest with a fresh one and store the fresh one.
 */
package nc.bs.framework.server;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nc.bs.framework.server.util.ServerConstants;
import nc.vo.jcom.io.FileFilterFactory;
import nc.vo.jcom.io.FileUtil;
import nc.vo.jcom.lang.StringUtil;

/**
 * 热发布跟踪的模块信息
 */

public class VersionModuleInfo{

	private File moduleDir;
	private URL moduleURL;
	private String versionWatch;
	private String versionVarWatch;
	
	public VersionModuleInfo(URL url){
		moduleURL = url;
		moduleDir = new File(moduleURL.getFile());
		//first digest
		lastVersion();
		lastVarVersion();
	}

	public File getModuleDir() {
		return moduleDir;
	}

	public URL getModuleURL() {
		return moduleURL;
	}

	/**
	 * Rebuilds the URL list from scratch and overwrites versionWatch, so each call both returns
	 * and records the new snapshot. Directories that do not exist add nothing, and a file whose
	 * URL cannot be formed is silently left out.
	 */
	protected String lastVersion(){
		List<URL> watchURLs = new ArrayList<URL>();
		
		//module definition file
		try {
			watchURLs.add(new File(moduleDir,
					ServerConstants.MODULE_DEPLOY_XML).toURL());
		} catch (MalformedURLException e) {
		}
		//private lib
		monitorJars(new File(moduleURL.getFile(),ServerConstants.PRIVATE_LIB),watchURLs);
		//private class
		monitorDirs(new File(moduleURL.getFile(),ServerConstants.PRIVATE_CLASSES),watchURLs);
		//private resource
		monitorDirs(new File(moduleURL.getFile(),ServerConstants.PRIVATE_RESOURCES),watchURLs);
		//private client class
		monitorDirs(new File(moduleDir,ServerConstants.CLIENT_CLASSES),watchURLs);
		//private client resource
		monitorDirs(new File(moduleDir,ServerConstants.CLIENT_RESOURCES),watchURLs);
		//client lib
		monitorClientJars(new File(moduleURL.getFile(),ServerConstants.CLIENT_LIB),watchURLs);
		URL[] urls = new URL[watchURLs.size()];
		watchURLs.toArray(urls);
		versionWatch = StringUtil.digest(urls);
		return versionWatch;
	}
	
	/**
	 * Takes only jar files not matched by CLIENT_JAR_FILTER, so jars of that kind never affect the
	 * digest.
	 */
	private void monitorClientJars(File jarDir, List watchURLs) {
		if(jarDir==null || !jarDir.exists() ){
			return ;
		}
		   
		List files = FileUtil.listFiles(jarDir, FileFilterFactory.and(new FileFilter[]{FileFilterFactory.JAR_FILTER,FileFilterFactory.not(FileFilterFactory.CLIENT_JAR_FILTER)}));
		for(int i=0;i<files.size();i++){
			try {
				watchURLs.add(((File)files.get(i)).toURL());
			} catch (MalformedURLException e) {
			}
		}
	}

	private String getCurrentVersion(){
		return versionWatch;
	}
	private String getCurrentVarVersion(){
		return versionVarWatch;
	}
	/**
	 * Needs an existing directory and adds each non-directory entry that FileUtil.listFiles
	 * returns.
	 */
	private void monitorDirs(File rootDir,List<URL> watchURLs){
		if(rootDir==null || !rootDir.exists() || !rootDir.isDirectory()){
			return ;
		}
		List files = FileUtil.listFiles(rootDir,FileFilterFactory.not(FileFilterFactory.directoryFileFilter()));
		for(int i=0;i<files.size();i++){
			try {
				watchURLs.add(((File)files.get(i)).toURL());
			} catch (MalformedURLException e) {
			}
		}
	}
	
	protected String lastVarVersion(){
		List<URL> watchURLs = new ArrayList<URL>();
		
		//var lib
		monitorJars(new File(moduleDir,ServerConstants.VAR_LIB),watchURLs);
		//var class
		monitorDirs(new File(moduleDir,ServerConstants.VAR_CLASSES),watchURLs);
		URL[] urls = new URL[watchURLs.size()];
		watchURLs.toArray(urls);
		versionVarWatch = StringUtil.digest(urls);
		return versionVarWatch;
	}
	private void monitorJars(File jarDir, List<URL> watchURLs) {
		if(jarDir==null || !jarDir.exists() ){
			return ;
		}
		List files = FileUtil.listFiles(jarDir,FileFilterFactory.JAR_FILTER);
		for(int i=0;i<files.size();i++){
			try {
				watchURLs.add(((File)files.get(i)).toURL());
			} catch (MalformedURLException e) {
			}
		}
	}


	/**
	 * The old digest must be read before lastVersion replaces it. Because the fresh digest is then
	 * stored, only one call reports a change; a second call returns false until the files change
	 * again.
	 */
	public boolean needRedeploy(){
		String version = getCurrentVersion();
		return !version.equals(lastVersion());
	}
	
	public boolean needUpdate(){
		String version = getCurrentVarVersion();
		return !version.equals(lastVarVersion());
	}
	
}
