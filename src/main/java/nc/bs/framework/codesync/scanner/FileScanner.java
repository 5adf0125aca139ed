/*
 * Gathers loose files into the default package. addFile records each file in one list shared by
 * all threads and in a list kept per thread. scanDir registers a default-package descriptor if the
 * calling thread added files since its last reset, then clears that thread's list. scanVersionDir
 * digests the shared list into one version, stores it under location "NR" in VIDCache's class and
 * package maps, and empties the list.
 */
package nc.bs.framework.codesync.scanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.VID;
import nc.bs.framework.codesync.PackageDescriptor;
import nc.bs.framework.codesync.VIDCache;
import nc.bs.logging.Log;

public class FileScanner extends AbstractScanner {
	
	private final Log logger = Log.getInstance(FileScanner.class);

	public String basepath = null;
	
	private List<File> vec = Collections.synchronizedList(new ArrayList<File>());
	/**
	 * Each thread gets a fresh empty list on its first get and again after remove.
	 */
	private ThreadLocal<ArrayList<File>> fListThreadLocal = new ThreadLocal<ArrayList<File>>(){
		public ArrayList<File> initialValue(){
			return new ArrayList<File>();
		}
	};
	
	public void addFile(File f){
		vec.add(f);
		fListThreadLocal.get().add(f);
	}
	
	public void scanDir(String path) throws ScanFormatException {
		File f = new File(path);
		// Returns before remove, so files this thread added are still counted by its next scanDir.
		if(f.getName().endsWith("lib")){
			return;
		}
		if (fListThreadLocal.get().size() > 0) {
			String packageName = ServiceConfig.getDefaultPackName();
			String download_path =  path.substring(NC_HOME_LEN);
			PackageDescriptor pDescriptor = new PackageDescriptor(packageName,download_path,false);
			pDescriptor.setClassPath("NR");
			// Registered with this.basepath and a null VID; the version is set later by
			// scanVersionDir.
			VIDCache.getInstance().putPackInfo(packageName, this.basepath, null, pDescriptor);
			logger.debug("File Scan package Location:"+this.basepath);
		}
		fListThreadLocal.remove();
	}
	
	
	public void scanVersionDir() {
		if (vec.size() > 0) {
			String packageName = ServiceConfig.getDefaultPackName();
			// The version key here is the package name, not a path, and getPackageVID sorts vec in
			// place.
			String pVID = getPackageVID(vec, packageName);
			
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("NR", pVID);
			
			// Replaces any existing location map for the package with a map holding only "NR".
			VIDCache.getInstance().getClientCLSVid().put(packageName, map);
			VID[] vids = new VID[1];
			vids[0] = new VID("NR", pVID);
			
			VIDCache.getInstance().getVIDCache().put(packageName, vids);
			logger.debug(ServiceConfig.getDefaultPackName() + "package ID is: "+pVID);
		}
		vec.clear();
	}
	
	public static void main(String[] args) throws Throwable {
		long time = System.currentTimeMillis();
		System.out.println(time);
		System.out.println();
	}

	
}
