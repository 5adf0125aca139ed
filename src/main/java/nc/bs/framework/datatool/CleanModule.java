package nc.bs.framework.datatool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * This class removes module's class files listed in the remove description
 * files (*.lst) under modules/moduleName/upgrade/rmf, and the module's proxy
 * jar files.
 */
public class CleanModule {
    public CleanModule() {
    }

    /**
     * Same module selection as CleanLang. For each module, class files named in the lst files are
     * removed first, then the proxy jars.
     */
    public static void main(String[] args) throws Exception {
        //get ncHome and clean module name
        String ncHome = ConfigValues.getInstance().getNcHome();
        String cleanModule = ConfigValues.getInstance().getModule();

        //process default remove module classfile jar file
        if (cleanModule.equals("all")) {
            String[] module = getAllModule(ncHome);
            for (int i = 0; i < module.length; i++) {
                //delete all modules classfile
                String[] modulefiles = getDeleteModuleFile(ncHome, module[i].toString());
                deleteFile(modulefiles);
                //delete all proxyfile
                String[] proxyfiles = getDeleteProxyFile(ncHome, module[i].toString());
                deleteFile(proxyfiles);
            }
        } else if (cleanModule.startsWith("-")) {
            String[] module = getAllModule(ncHome);
            for (int i = 0; i < module.length; i++) {

                // substring(1) drops the leading "-", so only the named module is skipped.
                if (!module[i].toString().equals(cleanModule.substring(1, cleanModule.length()))) {
                    //delete modules classfile
                    String[] modulefiles = getDeleteModuleFile(ncHome, module[i].toString());
                    deleteFile(modulefiles);
                    //delete proxyfile
                    String[] proxyfiles = getDeleteProxyFile(ncHome, module[i].toString());
                    deleteFile(proxyfiles);
                }
            }
        } else {
            //delete modules classfile
            String[] modulefiles = getDeleteModuleFile(ncHome, cleanModule);
            deleteFile(modulefiles);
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
                // There is no isFile check here. A listed path naming an empty directory is also
                // removed, because File.delete removes empty directories.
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
        // Only *.lst files directly in upgrade/rmf are read, and the extension match ignores case.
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
                            // Blank lines are skipped, and so are lines starting with "#". The "#"
                            // test runs before trim, so an indented "#" line is treated as a path.
                            if (line.trim().length() > 0 && !line.startsWith("#")) {
                                //Get file name of removing module
                                filelist.add(ncHome + "/modules/" + module + "/META-INF/" + line.trim());
                            }
                        }
                        bf.close();
                    } catch (Exception e) {
                        // On a read error, the entries gathered before the failure stay in the
                        // list, and the remaining lst files are still read.
                        System.out.println("Getting remove module list file error." + "\n" + e.toString() + "\n");
                        e.printStackTrace();
                    }
                }
            }
        }
        if (filelist.size() == 0) {
            return new String[0];
        } else {
            // The list is non-empty here, so toArray returns a new array of exactly its size.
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
                    // The match is case-insensitive, so both _PROXY.jar and _proxy.jar are picked
                    // up. Only files directly in META-INF/lib are searched.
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
