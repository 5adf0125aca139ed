/*
 * Client side of module synchronisation. It looks up a remote DownLoadFile service, asks it to
 * prepare a zip, and downloads the zip in 512 KiB chunks into a downtemp folder beside the modules
 * directory. It then empties each module's client/extension and META-INF/var folders and unpacks
 * the zip over the modules directory. DownLoadFile4Cluster prefixes each entry with its module
 * name, so unpacked files land in the matching module folders.
 */
package nc.bs.framework.cluster.tool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import nc.bs.framework.common.NCLocator;
import nc.bs.logging.Log;
import nc.vo.jcom.io.FileFilterFactory;
import nc.vo.jcom.io.FileUtil;

public class SynchronizeFileClient {

	private DownLoadFile service;

	/**
	 * Each request asks for 524288 bytes.
	 */
	private final int MAX_SIZE=1024*512;
	
	private File modulesDir;
	
	private File tempDir;
	
	public SynchronizeFileClient(String base,String baseURL){
		modulesDir = new File(base);
		init(baseURL);
	}
	
	public SynchronizeFileClient(File base,String baseURL){
		modulesDir = base;
		init(baseURL);
	}

	/**
	 * 远程服务初始化
	 */
	private void init(String baseURL)  {
		Properties props=new Properties();
		props.setProperty("SERVICEDISPATCH_URL", baseURL+"/ServiceDispatcherServlet");
		service=NCLocator.getInstance(props).lookup(DownLoadFile.class);
		// The temp folder sits beside the modules directory; for example, modules at /nc/modules
		// gives /nc/downtemp.
		tempDir =new File(modulesDir.getParentFile(), "downtemp");
		if (!tempDir.exists()) {
			tempDir .mkdirs();
		}
	}
	
	/**
	 * 同步集群节点文件
	 */
	public void synchronizeFiles(){
		try {
			FileInfo info = service.getFileInfo();
			if(info==null)
				return;
			// The download finishes before anything is cleaned, so a failed download leaves the
			// existing module files untouched.
			String zipFile = downFile(info);
			cleanDirectory(modulesDir);
			ZipUtil.unzipFile(zipFile, modulesDir);
			FileUtil.delete(new File(zipFile));
		} catch (Exception e) {
			Log.getInstance(getClass()).error("同步部署文件时出现异常!", e);
			throw new SynFileException(e);
		}
	}

	private void cleanDirectory(File modulesDir) {
		String extensionPath="/client/extension";
		String varPath="/META-INF/var";
		File[] modules = modulesDir.listFiles(FileFilterFactory.directoryFileFilter());
		for (File module : modules) {
			// Only these two folders in each module are emptied; the rest of the module's content
			// stays.
			FileUtil.cleanDirectory(new File(module,extensionPath));
			FileUtil.cleanDirectory(new File(module,varPath));
		}
	}

	/**
	 * 文件下载，将下载文件保存到指定的路径
	 * @param info 文件信息
	 */
	private String downFile(FileInfo info){
		long downLoadedLength=0;
		File target=new File(tempDir,new File(info.getName()).getName());
		BufferedOutputStream out=null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(target));
			// Loops until the advertised length is reached. For 1,200,000 bytes the chunks are
			// 524288, 524288 and 151424, and the server deletes its copy on the last one.
			while(downLoadedLength<info.getLength()){
				byte[] bytes = service.downLoadFile(info.getName(), downLoadedLength, MAX_SIZE);
				out.write(bytes);
				downLoadedLength+=bytes.length;
			}
			out.close();
		} catch (Exception e) {
			Log.getInstance(getClass()).error("下载文件: "+info.getName()+"时出现异常!", e);
			throw new SynFileException(e);
		}finally{
			if (out!=null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return target.getAbsolutePath();
	}

	//just for test
	public static void main(String[] args){
		String modulesDir ="e:/test/modules";
		String baseURL = "http://localhost/";
		try{
			SynchronizeFileClient client = new SynchronizeFileClient(modulesDir, baseURL);
			client.synchronizeFiles();
		}catch(Exception e){
			e.printStackTrace();
		}
		System.out.println("ok!");
	}
}
