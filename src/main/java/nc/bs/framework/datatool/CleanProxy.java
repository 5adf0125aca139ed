package nc.bs.framework.datatool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * This class removes module's proxy jar files (ending with _PROXY.jar) under
 * modules/moduleName/META-INF/lib. It works like CleanModule but deletes only
 * the proxy files.
 */
public class CleanProxy {
    public CleanProxy() {
    }

    /**
     * Same module selection as CleanModule, but only the proxy jars under META-INF/lib are
     * removed.
     */
    public static void main(String[] args) throws Exception {
        //get ncHome and clean module name
        String ncHome = ConfigValues.getInstance().getNcHome();
        String cleanModule = ConfigValues.getInstance().getModule();

        //process default remove proxy jar file
        if (cleanModule.equals("all")) {
            String[] module = getAllModule(ncHome);
            for (int i = 0; i < module.length; i++) {
                //delete all proxyfile
                String[] proxyfiles = getDeleteProxyFile(ncHome, module[i].toString());
                deleteFile(proxyfiles);
            }
        } else if (cleanModule.startsWith("-")) {
            String[] module = getAllModule(ncHome);
            for (int i = 0; i < module.length; i++) {

                // substring(1) drops the leading "-", so only the named module is skipped.
                if (!module[i].toString().equals(cleanModule.substring(1, cleanModule.length()))) {
                    //delete proxyfile
                    String[] proxyfiles = getDeleteProxyFile(ncHome, module[i].toString());
                    deleteFile(proxyfiles);
                }
            }
        } else {
            //delete proxyfile
            String[] proxyfiles = getDeleteProxyFile(ncHome, cleanModule);
            deleteFile(proxyfiles);
        }
    }

    /**
     * This method delete module class according to its filelist.
     * @param filelist
     */
    public static void deleteFile(String[] filelist) {
        //module need delete files is not 0 
        if (filelist.length > 0) {
            //loop filelst info and delete file.
            for (int i = 0; i < filelist.length; i++) {
                File deleteFile = new File(filelist[i].toString());
                // Any existing path is deleted, including an empty directory.
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
            }
        }
    }

    /**
     * This method get all module class according to its module.
     * @param ncHome
     * @param module
     * @return filelist
     */
    public static String[] getDeleteModuleFile(String ncHome, String module) {
        String line = null;
        File lstfile = null;
        File modulefile = null;
        ArrayList<String> filelist = new ArrayList<String>();
        // Lists are read from upgrade/rmf, and each line resolves under the module's META-INF.
        String rmf = ncHome + "/modules/" + module + "/upgrade/rmf";
        modulefile = new File(rmf);
        if (modulefile.exists()) {
            //modules/moduleName/upgrade/rmf all files end with .lst
            File files[] = modulefile.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.getName().toLowerCase().endsWith(".lst");
                }
            });
            for (int i = 0; i < files.length; i++) {
                lstfile = new File(files[i].toString());
                if (lstfile.exists()) {
                    try {
                        BufferedReader bf = new BufferedReader(new FileReader(lstfile));
                        //get file name of old module every line one
                        while ((line = bf.readLine()) != null) {
                            // Blank lines and lines beginning with "#" are skipped. Surrounding
                            // whitespace is trimmed from the kept paths.
                            if (line.trim().length() > 0 && !line.startsWith("#")) {
                                //Get file name of removing module
                                filelist.add(ncHome + "/modules/" + module + "/META-INF/" + line.trim());
                            }
                        }
                        bf.close();
                    } catch (Exception e) {
                        System.out.println("Getting remove module list file error." + "\n" + e.toString() + "\n");
                        e.printStackTrace();
                    }
                }
            }
        }
        if (filelist.size() == 0) {
            return new String[0];
        } else {
            return filelist.toArray(new String[1]);
        }
    }

    /**
     * This method gets the proxy jar files of the module.
     * @param ncHome
     * @param module
     * @return filelist
     */
    public static String[] getDeleteProxyFile(String ncHome, String module) {
        File proxyfile = null;
        File modulefile = null;
        ArrayList<String> filelist = new ArrayList<String>();
        String proxydir = ncHome + "/modules/" + module + "/META-INF/lib";
        modulefile = new File(proxydir);
        if (modulefile.exists()) {
            //proxy name ending with _PROXY.jar
            File files[] = modulefile.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    // Case-insensitive suffix match on the file name.
                    return pathname.getName().toLowerCase().endsWith("_proxy.jar");
                }
            });
            for (int i = 0; i < files.length; i++) {
                proxyfile = new File(files[i].toString());
                if (proxyfile.exists()) {
                    try {
                        filelist.add(proxyfile.toString());
                    } catch (Exception e) {
                        System.out.println("Getting remove proxy file error." + "\n" + e.toString() + "\n");
                        e.printStackTrace();
                    }
                }
            }
        }
        if (filelist.size() == 0) {
            return new String[0];
        } else {
            return filelist.toArray(new String[1]);
        }
    }

    /**
     * This method get all module in modules directory. 
     * @param ncHome nc_home environment variable
     * @return all module in modules directory
     */
    public static String[] getAllModule(String ncHome) {
        String module = ncHome + "/modules/";
        ArrayList<String> modulelist = new ArrayList<String>();
        File modules = new File(module);
        if (modules.exists()) {
            File[] files = modules.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    modulelist.add(files[i].getName());
                }
            }
        }
        if (modulelist.size() == 0) {
            return new String[0];
        } else {
            return modulelist.toArray(new String[1]);
        }
    }
}
