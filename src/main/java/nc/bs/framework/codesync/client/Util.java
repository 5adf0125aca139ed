/*
 * Static file helpers for the code sync client. They build local paths for jars and package files
 * under the ServiceConfig file base, serialize version maps to and from disk, write downloaded
 * bytes, clear cached code and read class bytes from either a jar or a class directory. No state
 * is kept between calls.
 */
package nc.bs.framework.codesync.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import nc.bs.framework.ServiceConfig;
import nc.vo.logging.Debug;

public class Util {

	/**
	 * 在文件名的扩展名前加上locale
	 * @return java.lang.String
	 * @param name java.lang.String
	 * @param locale java.lang.String
	 */
	public static String getI18nName(String name,String locale) {
		
		// Assumes a three-letter extension after a dot: "logo.gif" with "zh" gives "logo_zh.gif".
		// A name shorter than four characters throws StringIndexOutOfBoundsException.
		String type = name.substring(name.length()-3);
		
		name = name.substring(0,name.length()-4);
		
		return name + "_" + locale + "." + type;
		
	}
	public static boolean isPicture(String name){
		// Case-insensitive suffix test with no dot, so any name ending in these letters matches.
		String result = name.toLowerCase();
		if(result.endsWith("gif") || result.endsWith("jpg") || result.endsWith("png"))
			return true;
		else
			return false;
	}
	
	public static void mkDir(String filePath){
		
		File path =new File(filePath);
		if(!path.exists()){
			// mkdir creates only the last level, so the parent must already exist.
			path.mkdir();
		}
	}
	/**
	 * 从客户端文件读取VID
	 * @return java.util.Map
	 * @param filePath java.lang.String
	 */
	public static Map readFromFile(String filePath){
		
		ObjectInputStream ois = null;
		
		Map clientVid = null;
		
		try {
			File file = new File(filePath);
			
			// Returns null when the file is missing or when reading or deserializing fails; errors
			// are only printed.
			if(!file.exists()) {
				return null;
			} 
			
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			
			clientVid = (Map)ois.readObject();
			
		}catch(FileNotFoundException e) {
			e.printStackTrace(System.out);
		}catch(IOException e) {
			e.printStackTrace(System.out);
		}catch(ClassNotFoundException e) {
			e.printStackTrace(System.out);
		}finally {
			try {
				if(ois != null) {
					ois.close();
				}
			}catch(Exception e){}
		}
		
		return clientVid;
	}
	
	/**
	 * 写入客户端VID的文件
	 * @param filePath java.lang.String
	 * @param clientVid java.util.Map
	 */
	public static void saveToFile(String filePath,Map clientVid){
		
		ObjectOutputStream oos = null;
		
		try{
			
			File file =new File(filePath);
			
			// The old file is deleted before writing. Errors are printed rather than thrown, so
			// callers cannot tell whether the save happened.
			if(file.exists()){
				file.delete();
			}
			
			oos = new ObjectOutputStream(new BufferedOutputStream(
						new FileOutputStream(filePath)));
			
			oos.writeObject(clientVid);		
			
			oos.flush();
		
		}catch(FileNotFoundException e){
			e.printStackTrace(System.out);
		}catch(IOException e){
			e.printStackTrace(System.out);
		}finally{
			try{
				if(oos != null){
					oos.close();
				}
			}catch(Exception e){
				
			}
		}
	}
	
	public static void clearFile(String filePath){
		Debug.debug("start to delete files in directory " + filePath);
		File myfile =new File(filePath);
		// Deletes files recursively but leaves directories in place. A directory whose name ends
		// in bin or prior is skipped with its whole subtree, at any depth. listFiles returns null
		// on an I/O error, and the loop below would then throw NullPointerException.
		if(myfile.exists()
		   && myfile.isDirectory()
		   && !myfile.getName().endsWith("bin")
		   && !myfile.getName().endsWith("prior")){
			File[] myfiles =myfile.listFiles();
			for(int i =0;i<myfiles.length;i++){
				File tefile =myfiles[i];
				if(tefile.isDirectory()){
				    clearFile(tefile.getPath());
				}
				else{
				    tefile.delete();
				}
			}
		}
		
	}

	/**
	 * 得到jar包存放的目录
	 * @param   isExt
	 */
	public static String getJarDirectory(boolean isExt){
		// Yields base/lib/ or base/extension/lib/, always with a trailing separator so that
		// callers can append a file name.
		StringBuffer current_directory = new StringBuffer();
		current_directory.append(ServiceConfig.getFileBase()).append(ServiceConfig.getFileSeparator());
		if(isExt) 
			current_directory.append("extension").append(ServiceConfig.getFileSeparator());
		current_directory.append("lib").append(ServiceConfig.getFileSeparator());
		return current_directory.toString();
	}
	
	public static String getDirectory(boolean isExt, String packName) {
		StringBuffer current_directory = new StringBuffer();
		
		if(isExt) 
			current_directory.append(ServiceConfig.getFileBase()).append(ServiceConfig.getFileSeparator()).append("extension");
		else
			current_directory.append(ServiceConfig.getFileBase());
		
		current_directory.append(ServiceConfig.getFileSeparator());
		
		// Package "a.b" maps to base/a/b/; the default package name maps to the base directory
		// itself.
		if(!packName.equals(ServiceConfig.getDefaultPackName())){
			StringTokenizer stoken =new StringTokenizer(packName,".");
			while(stoken.hasMoreTokens()){
				current_directory.append(stoken.nextToken());
				current_directory.append(ServiceConfig.getFileSeparator());
			}			
		}
		return current_directory.toString();
	}
	
	public static void clearPatchByPackName(boolean isExt, String packName){
		String filePath = getDirectory(isExt,packName);
		clearPatch(filePath);

	}
	
	public static void clearPatch(String filePath){
		
		File myfile =new File(filePath);
		if(!myfile.exists()){
			return;
		}
		Debug.debug("start to delete files in directory " + filePath);
		// Deletes only the plain files directly in this directory; subdirectories and their
		// contents stay.
		File[] myfiles =myfile.listFiles();
		for(int i =0;i<myfiles.length;i++){
			File tefile =myfiles[i];
			if(!tefile.isDirectory()){
			    tefile.delete();
			}
		}		
	}
	
	/**
	 * 将下载的文件内容写到本地
	 * @param   file
	 * @param   isAppend
	 * @param   content
	 */
	public static void copyFiletoLocal(String file,boolean isAppend,byte[] content) throws IOException{
		
		File myfile =new File(file);
		// When not appending, an existing file is deleted first so the new content fully replaces
		// it; write errors propagate to the caller.
		if(!isAppend && myfile.exists()){
		    myfile.delete();
		}
		FileOutputStream fous = null; 
		try {
			fous =new FileOutputStream(myfile,isAppend);
			fous.write(content);
			fous.flush();
			
			
		} catch (FileNotFoundException e) {
			throw e;
		}catch (IOException e1) {
			throw e1;
		}finally{
			try{
				if(fous != null) fous.close();
			}catch(Exception eee){
				
			}
		}
	}
	
	public static byte[] loadClassBytes(String name, String target) throws IOException {
	    File targetFile = new File(target);
	    // A plain file target is treated as a jar: "a.B" becomes entry "a/B.class", and a missing
	    // entry returns null.
	    if (targetFile.isFile()) { //jar
	        name = name.replace('.', '/');
	        name = name + ".class";
	        ReadableByteChannel rbc = null;
			WritableByteChannel wbc = null;
			try (JarFile jarFile = new JarFile(target)) {
	            JarEntry entry = jarFile.getJarEntry(name);
	            if(entry == null) {
	                return null;
	            }
			    InputStream input = jarFile.getInputStream(entry);
	            rbc =  Channels.newChannel(input);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				wbc = Channels.newChannel(baos);
				ByteBuffer buf = ByteBuffer.allocateDirect(1024);
				int length=0;
				// Copies in 1024-byte chunks until read returns -1 or 0.
				while((length = rbc.read(buf))!=0&&length!=-1){
					buf.flip();
					wbc.write(buf);
					buf.clear();
				}
				wbc.close();
				return baos.toByteArray();
			} catch (IOException e) {
				throw e;
			} finally {
				if (rbc != null)
					rbc.close();
				if (wbc != null)
					wbc.close();
			}
	    } else {
	        // A directory target maps "a.B" to target/a/B.class using the platform separator; a
	        // missing file returns null.
	        name = name.replace('.', File.separatorChar);
	    
    	    StringBuffer pathBuf = new StringBuffer();
			pathBuf.append(target).append(File.separatorChar).append(name).append(".class");
			File f = new File(pathBuf.toString());
			if (!f.exists())
				return null;
			FileChannel rbc = null;
			WritableByteChannel wbc = null;
			try {
			    FileInputStream inStream = new FileInputStream(f);
			    rbc =  inStream.getChannel();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				wbc = Channels.newChannel(baos);
				ByteBuffer buf = ByteBuffer.allocateDirect(1024);
				int length=0;
				while((length = rbc.read(buf))!=0&&length!=-1){
					buf.flip();
					wbc.write(buf);
					buf.clear();
				}
				return baos.toByteArray();
			} catch (IOException e) {
				throw e;
			} finally {
				if (rbc != null)
					rbc.close();
				if (wbc != null)
					wbc.close();
			}
	    }			
		
	}
}
