/*
 * Walks a directory tree and registers each directory that directly holds files as a package in
 * VIDCache. Each package's version comes from AbstractScanner's digest of those files. Package
 * names come from the path below basepath, so basepath must be set before scanning.
 */
package nc.bs.framework.codesync.scanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nc.bs.framework.codesync.PackageDescriptor;
import nc.bs.framework.codesync.VIDCache;

public class DirectoryScanner extends AbstractScanner {

	public String basepath = null;

	/**
	 * Subdirectories are scanned during the loop, so they are registered before the current
	 * directory; packPreStr is passed down unchanged. isPatch becomes true if any direct file ends
	 * in ".class".
	 */
	public void scanDir(String path, String target, String packPreStr) throws ScanFormatException {
		String packpath =path + "/"+target;
		File f = new File(packpath);
		if(!f.isDirectory()){
			throw new ScanFormatException(target+" is not a directory!!!");
		}
		File[] files = f.listFiles();
		List<File> fileList = new ArrayList<File>();
		boolean isPatch = false;
		// listFiles can return null, for example on an I/O error, and that case is treated as an
		// empty directory.
		int n = files == null ? 0 : files.length;
		for (int i = 0; i < n; i++) {
			if (files[i].isFile()) {
				fileList.add(files[i]);
				if ((!isPatch) && files[i].getName().endsWith(".class")) {
					isPatch = true;
				}
			}else if(files[i].isDirectory()){
				scanDir(path +"/"+target, files[i].getName(),packPreStr);
			}
		}
		if (fileList.size() > 0) {
			String packageName = getPackageName(packPreStr, packpath);
			// Assumes packpath begins with the server location, whose length NC_HOME_LEN holds.
			String relativePath = packpath.substring(NC_HOME_LEN);
			String pVID = getPackageVID(fileList, relativePath);
			PackageDescriptor pDescriptor = new PackageDescriptor(packageName,
					relativePath,isPatch);
			// The package is registered under the parent path, not packpath itself.
			VIDCache.getInstance().putPackInfo(packageName, path, pVID, pDescriptor);
		}
	}
	
	/**
	 * Example: basepath "/h/res" and packpath "/h/res/a/b" give "a.b"; backslashes are not
	 * converted.
	 */
	private String getPackageName(String packPreStr,
			String packpath) {
		// Takes everything after the scan root plus one separator, turning slashes into dots.
		return packpath.substring(basepath.length()+1).replace(
				'/', '.');
	}

	public static void main(String[] args) throws Throwable {
		String directory_name = "cacheconfig";
		String path = "D:\\UAPVIEWS\\devuser_NC_UAP_Modules5.3_2_int\\NC5_UAP5.0_VOB\\NC_UAP_Modules\\resources";
		DirectoryScanner directoryscanservice = new DirectoryScanner();
		directoryscanservice.scanDir(path, directory_name,"resource");
	}
}
