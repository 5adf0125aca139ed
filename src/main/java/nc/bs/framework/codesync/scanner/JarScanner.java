/*
 * Scans one jar and groups its entries by package through JarContentSucker. Each non-empty package
 * is registered in VIDCache with a version. Change detection is keyed by package name plus jar
 * path and compares the jar's last-modified time. The version itself is keyed by the jar path
 * below the server location, so every package of the jar shares one version. When ScanService asks
 * for it, entries are checked for names already seen in other jars. An IOException while reading
 * is logged, not thrown.
 */
package nc.bs.framework.codesync.scanner;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.codesync.PackageDescriptor;
import nc.bs.framework.codesync.VIDCache;
import nc.bs.framework.codesync.util.JarContentSucker;
import nc.bs.logging.Log;
import nc.bs.logging.Logger;

public class JarScanner extends AbstractScanner {
    /**
     * Holds the jar of the current scanDir call; checkDuplicateClass names it in warnings, so one
     * instance serves one scan at a time.
     */
    File file;
    
    /**
     * Static and shared by all instances: maps an entry name to the absolute path of the first jar
     * that held it.
     */
    public static Map classMap = new ConcurrentHashMap();
    
    private final Log logger = Log.getInstance(JarScanner.class);

    public void scanDir(String path, String target) throws ScanFormatException {
        file = new File(path + ServiceConfig.getFileSeparator() + target);
        // Directories and names not ending in ".jar" are refused before the jar is opened.
        if (file.isDirectory() || !file.getName().endsWith(".jar")) {
            throw new ScanFormatException(target
                    + " is a directory or not a jar file!!!");
        }
        boolean isNeedCheck = ScanService.isNeedCheck();
        try {
            HashMap packname_entrys = JarContentSucker.getJarStructure(file);
            Set packnames = packname_entrys.keySet();
            Iterator myiterator = packnames.iterator();
            while (myiterator.hasNext()) {
                String current_packname = (String) myiterator.next();
                List fileList = (List) packname_entrys.get(current_packname);
                if (fileList.size() > 0) {
                    current_packname = current_packname.replace('/', '.');
                    String jarPath = path + "/" + target;
                    if(isNeedCheck){
                        checkDuplicateClass(fileList);
                    }
                    // Example: a package "p.q" in "<home>/lib/a.jar" compares under "p.q" plus the
                    // full jar path, but its version is stored under "/lib/a.jar".
                    String pVID = getJarVID(file, current_packname,jarPath);
                    PackageDescriptor pDescriptor = new PackageDescriptor(current_packname,jarPath.substring(NC_HOME_LEN),false);
                    VIDCache.getInstance().putPackInfo(current_packname, path+"/" + target, pVID, pDescriptor);
                }
            }
        } catch (IOException ioexception) {
            logger.error("Jar Scaner error", ioexception);
        }
    }

    protected String getJarVID(File file, String pkg, String path) {
        FileVersionManager versionManager = FileVersionManager.getInstance();
        String filename = path.substring(NC_HOME_LEN);
        // Each package of a modified jar reports a change under its own key, but updateVersion's
        // once-per-scan guard bumps the shared version only once: stored 3 becomes 4 for all of
        // them.
        if (isJarOutDated(file, pkg + path)) {
            versionManager.updateVersion(filename);
        }
        return versionManager.getPackageVersion(filename);
    }

    protected boolean isJarOutDated(File f, String key) {
        FileVersionManager versionManager = FileVersionManager.getInstance();
        return versionManager.compareVersion(key, String.valueOf(f.lastModified()));
    }
    
    //检查是否有重复加载的class
    protected void checkDuplicateClass(List v){
    	int n = v.size();
        for (int i = 0; i < n; i++) {
            JarEntry f = (JarEntry) v.get(i);
            // Only entry names starting with "nc" are checked; names keep their slashes, such as
            // "nc/x/A.class".
            if (f.getName().startsWith("nc")) {
                if(classMap.containsKey(f.getName())){
                    Logger.warn("duplicate class "+ f.getName() + " in packages ("+ file.getAbsolutePath()+"-"+classMap.get(f.getName())+")");
                }else{
                    classMap.put(f.getName(), file.getAbsolutePath());
                }
            }
            
        }
    }

    public static void main(String[] args) throws Throwable {
        String jarfile_name = "mxfw.jar";
        String path = "D:/UAPVIEWS/devuser_NC_UAP_Modules5.3_2_int/NC5_UAP5.0_VOB/NC_UAP_Modules/lib/";
        File f = new File(path);
        for (File firstFile : f.listFiles()) {
            System.out.println(firstFile.getParent());
            return;
        }
        JarScanner jarscanservice = new JarScanner();
        jarscanservice.scanDir(path, jarfile_name);
        FileVersionManager.getInstance().saveAll();
    }
}
