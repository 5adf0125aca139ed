/*
 * Serves module files to other cluster nodes. getFileInfo zips each module's client/extension and
 * META-INF/var folders into a timestamp-named file under downtemp, then reports the file's name
 * and length. downLoadFile returns that zip in chunks. Callers get the file info first, then
 * request consecutive offsets, and the request that reaches the end of the file deletes it.
 */
package nc.bs.framework.cluster.tool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipOutputStream;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Log;
import nc.vo.jcom.io.FileFilterFactory;
import nc.vo.pub.BusinessException;

public class DownLoadFile4Cluster implements DownLoadFile {

	private File tempDir=new File(RuntimeEnv.getInstance().getNCHome(),"downtemp");
	private static String extensionPath="/client/extension";
	private static String varPath="/META-INF/var";
	
	public DownLoadFile4Cluster(){
		if(!tempDir.exists()){
			tempDir.mkdirs();
		}
	}
	
	public FileInfo getFileInfo() throws BusinessException {
		File modulesDir = new File(RuntimeEnv.getInstance().getNCHome(),"modules");
		ZipOutputStream out = null;
		try {
			// Each module directory adds its two folders as entries prefixed with the module name.
			File[] modules = modulesDir.listFiles(FileFilterFactory.directoryFileFilter());
			String zipFileName=createZipName();
			File target = new File(tempDir, zipFileName);
			out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
			for (File module : modules) {
				ZipUtil.zip(new File(module,extensionPath), out, module.getName()+extensionPath);
				ZipUtil.zip(new File(module,varPath), out, module.getName()+varPath);
				out.flush();
			}
			FileInfo result=new FileInfo();
			result.setName(zipFileName);
			// Closing here, before the length is read, writes the zip's buffered and trailing data
			// to disk, so the reported length matches the bytes later served.
			out.close();
			result.setLength(target.length());
			return result;
		} catch (Exception e) {
			throw new BusinessException(e);
		}finally{
			if (out!=null) {
				try {
					out.close();
				} catch (IOException e) {
					//donothing
				}
			}
		}
	}

	private String createZipName() {
		return System.currentTimeMillis()+".zip";
	}

	public byte[] downLoadFile(String path, long seriesPoint, int nextSize)
			throws BusinessException {
		// only plain file names inside the temp directory may be read
		File file=new File(tempDir,new File(path).getName());
		long n=file.length()-seriesPoint;
		// The buffer size is the smaller of nextSize and what remains. For example, a
		// 1,000,000-byte file read at offset 524288 with nextSize 524288 has 475712 bytes left, so
		// 475712 bytes are read.
		byte[] result=new byte[nextSize>n ? (int)n:nextSize];
		RandomAccessFile rac=null;
		try{
			rac=new RandomAccessFile(file, "r");
			rac.seek(seriesPoint);
			rac.readFully(result);
		}
		catch(Exception e){
			Log.getInstance(getClass()).error("下载文件时出现异常!", e);
			throw new BusinessException(e);
		}finally{
			if (rac!=null) {
				try {
					rac.close();
				} catch (IOException e) {
				}
			}
			// The file is deleted once this request reaches its end, as in 1,000,000 <=
			// 524288+524288. This runs in finally, so it also happens when the read threw.
			if(file.length()<=seriesPoint+nextSize)
				file.delete();
		}
		return result;
	}

	public static void main(String[] args) {
		
	}
	
}
