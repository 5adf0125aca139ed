package nc.bs.framework.codesync;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.VID;
import nc.bs.framework.codesync.client.Util;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Logger;

/**
 * Single process-wide cache. packageVid maps a package to one VID per location key, and
 * packageDesc maps a package to its descriptors. loadPKGVersion replaces both maps.
 */
public class VIDCache {

	private static VIDCache vidCache = null;

	// 存放扫描的VID的变量，即package的VID：<packageName, VID[] vids>
	private Map<String,VID[]> packageVid = Collections.synchronizedMap(new HashMap<String,VID[]>());

	// 包的描述信息：<package name, HashSet<PackageDescriptor>>
	private Map<String,HashSet<PackageDescriptor>> packageDesc = Collections.synchronizedMap(new HashMap<String,HashSet<PackageDescriptor>>());

	// <FileName,VID>,download package jar version information
	private Map<String,String> downloadJarVersion = Collections.synchronizedMap(new HashMap<String,String>());

	//同步运行JAR中的class文件
    private Map<String, Map<String,String>> downloadCLSVersion = null;

	private static String PVIDPath = RuntimeEnv.getInstance().getNCHome() + "/bin/"
			+ "pkgvid.cache";
	private static String PDescPath = RuntimeEnv.getInstance().getNCHome()
			+ "/bin/" + "pkgdesc.cache";

	private VIDCache() {
	}

	/**
	 *
	 * @return String[] return all package name
	 */
	public String[] getAllPackageNames() {
		// Snapshot of the cached package names; an empty array when nothing is cached.
		Set<String> keyset = packageVid.keySet();
		Iterator<String> myiterator = keyset.iterator();
        Vector<String> v = new Vector<String>();
		while (myiterator.hasNext()) {
			v.add(myiterator.next());
		}

		String[] pNames = new String[v.size()];
		if (v.size() > 0) {
			v.copyInto(pNames);
		}
		return pNames;
	}

	/**
	 * Call getInstance() to get an instance of this class
	 * @return VIDCache
	 */
	public static synchronized VIDCache getInstance() {
		if (vidCache == null) {
			vidCache = new VIDCache();
		}
		return vidCache;
	}

	/**
	 * Get the VIDs of a package
	 * @param packageName name of the package
	 * @return VID[] the VIDs of this package
	 */
	public VID[] getVID(String packageName) {
		return packageVid.get(packageName);
	}

	/**
	 * Get a certain Descriptor of a package
	 * @param packageName name of the package
	 * @return HashSet the Descriptor of this package
	 */
	public HashSet getDescrip(String packageName) {
		return packageDesc.get(packageName);
	}

	/**
	 * The package information is stored in a Map.
	 * This method return to you the Map
	 * @return Map the package information
	 */
	public Map<String, VID[]> getVIDCache() {
		return packageVid;
	}

	public Map<String,HashSet< PackageDescriptor>>  getDESCRIPCache(){
		return packageDesc;
	}

	/**
	 * Put a certain package information into packageVid
	 * @param packageName the name of package
	 * @param path the path of the package files
	 * @param vid a string represents the VID
	 * @param pdescrip the descriptor of the package files
	 */
	public  synchronized void putPackInfo(String packageName,String path, String vid,PackageDescriptor pdescrip) {
		// The default package gets only a descriptor, never a VID.
		if (!packageName.equals(ServiceConfig.getDefaultPackName())) {
			VID[] vids =  (packageVid.get(packageName));
			//TL/NL :扩展/非扩展模块的JAR, ZIP
			//TP/P: :扩展/非扩展模块的class路径
			//TR/NR :扩展/非扩展模块的其他路径

			String classPath = "NR";

            // Location key rules: a jar or zip becomes "TL" or "NL" plus its file name, e.g.
            // lib/a.jar gives "NLa.jar". A class directory becomes "TP" or "P:" plus
            // path.hashCode(). Any other path becomes "TR" or "NR" plus path.hashCode().
            if(path!=null
        			&& (
        			path.endsWith(".jar")||
        			path.endsWith(".zip"))){


            	int index = path.lastIndexOf("/");
                if(index>-1){
                	classPath = path.substring(index+1);
                }else{
                	classPath = path;
                }

                // Download versions are keyed by the bare file name, so the first VID registered
                // for a name wins.
                String strDownKey = classPath;

                // Uses > 0, not >= 0, so "extension" at the very start of the path does not mark
                // an extension module.
                if ( path.indexOf("extension")>0){
                    //扩展模块
                    classPath = "TL" + classPath;
                }else{
                	//非扩展模块
                    classPath = "NL" + classPath;
                }

                if(!(VIDCache.getInstance().getDownloadVersion().containsKey(strDownKey))){
                	VIDCache.getInstance().getDownloadVersion().put(strDownKey,vid);
                }
            }else  if ( pdescrip.isPathClass()){
            	if ( path.indexOf("extension")>0){
                    //扩展模块
                    classPath = "TP" + path.hashCode();
                }else{
                	//非扩展模块
                    classPath = "P:" + path.hashCode();
                }
            	Logger.debug("packageName" + ":" +packageName + ";" + "CLASSPATH" + ":"+ classPath );

            	//同步运行JAR中的class文件
                writeClientDownloadCLS(packageName, vid, classPath);
            }else{
            	if ( path.indexOf("extension")>0){
                    //扩展模块
                    classPath = "TR" + path.hashCode();
                }else{
                	//非扩展模块
                    classPath = "NR" + path.hashCode();
                }
            	Logger.debug("packageName" + ":" +packageName + ";" + "CLASSPATH" + ":"+ classPath );

                //同步运行JAR中的class文件
                writeClientDownloadCLS(packageName, vid, classPath);
            }


            pdescrip.setClassPath(classPath);

            //已有相同类路径的VID则更新其版本
            boolean found = false;

			// An existing VID with the same location is updated in place, so no duplicate key is
			// added.
			if ( vids!=null){
				for ( VID v: vids){
					if (v.getLocation().equals(classPath)){
						v.setPid(vid);
						found = true;
						break;
					}
				}
			}

			// 没有找到则扩展数组并追加新的VID
			if ( !found){
				// Not found: grow the array by one and put the new VID in the last slot.
				vids = getDynamicVID( vids );
				vids[vids.length -1] = new VID(classPath,vid);
			}

			packageVid.put(packageName, vids);

		}

		// Descriptors are recorded for every package, the default one included.
		HashSet<PackageDescriptor> myset = packageDesc.get(packageName);
		if (myset == null) {
			myset = new HashSet<PackageDescriptor>();
			packageDesc.put(packageName, myset);
		}
		myset.add(pdescrip);
	}


	/**
	 * 同步运行JAR中的class文件
	 * 用于把class文件的插入到下载CLS文件缓存中
	 * @param packageName
	 * @param VID
	 * @param classPath
	 */
	private void writeClientDownloadCLS(String packageName, String VID,
			String classPath) {
	    // Per-package map from location key to version, created on first use.
	    Map<String,String>  map = getInstance().getClientCLSVid().get(packageName);
    	if((map==null)){
    		map = new HashMap<String,String>();
    		getInstance().getClientCLSVid().put(packageName,map);
    	}
    	map.put(classPath,VID);
	}

	/**
	 * Returns a new array one slot longer than vids with the old entries copied and the last slot
	 * null. A null input gives length 1.
	 */
	private VID[] getDynamicVID(VID[] vids){
		if ( vids == null)
			vids = new VID[1];
		else{
			VID[] tmpVIDs = vids.clone();
			vids = new VID[tmpVIDs.length + 1];
			System.arraycopy(tmpVIDs, 0, vids, 0, tmpVIDs.length);
		}
		return vids;
	}
	public int getSize() {
		return packageVid.size();
	}

	public void dump() {
		System.out.println("..............PACKAGE DESCRIPTION INFORMATION.............");
		for (Iterator iter = packageDesc.keySet().iterator(); iter.hasNext();) {
			String element = (String) iter.next();
			System.out.println(element + "----" + packageDesc.get(element));
		}

	}

	/**
	 * 删除指定包的VID和描述信息
	 * @param packageName
	 */
	public synchronized void removeVID(String packageName){
		packageVid.remove(packageName);
		packageDesc.remove(packageName);
	}
	/**
	 * 读取已保存的pkgvid.cache和pkgdesc.cache
	 */
	public void loadPKGVersion(){
		// Replaces both maps with the contents written by savePKGVersion.
		packageVid = Util.readFromFile(PVIDPath);
		packageDesc = Util.readFromFile(PDescPath);
	}

	/**
	 * 将扫描得到的包信息写到文件，包括文件版本和文件的描述
	 */
	public void savePKGVersion(){
		Util.saveToFile(PVIDPath, packageVid);
		Util.saveToFile(PDescPath, packageDesc);
	}

	/**
	 * 扫描之前，先清除缓存
	 */
	public synchronized void clearCache(){
		// Only VIDs and descriptors are cleared; both download-version maps are kept.
		packageVid.clear();
		packageDesc.clear();
	}

	public Map<String,String> getDownloadVersion(){
		return downloadJarVersion;
	}

	/**
	 * 获得需要同步运行JAR中的class文件
	 * @return
	 */
	public Map<String,Map<String,String>> getClientCLSVid(){
		// The backing map is created lazily. Each call wraps the same map in a new synchronized
		// view.
		if(downloadCLSVersion==null){
			downloadCLSVersion = new HashMap<String,Map<String,String>>();
		}
		return Collections.synchronizedMap(downloadCLSVersion);
	}
}
