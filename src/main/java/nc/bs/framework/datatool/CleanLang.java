package nc.bs.framework.datatool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class removes language resource files under resources/lang that are
 * also packaged in the module langres jars. The files sysextprop.properties and
 * usercustom.properties are kept.
 */
public class CleanLang {
	
	public CleanLang() {
	}

	/**
	 * The module is chosen by the nc.module system property. "all" cleans every directory under
	 * modules, "-name" cleans every module except name, and any other value is taken as one module
	 * name.
	 */
	public static void main(String[] args) throws Exception {
		//get ncHome and clean module name
        String ncHome = ConfigValues.getInstance().getNcHome();
        String cleanModule = ConfigValues.getInstance().getModule();
        //process default langres jar file
        if(cleanModule.equals("all")){
        	String[] module = getAllModule(ncHome);
        	for(int i = 0; i < module.length; i ++){
        		procLangJar(ncHome ,module[i].toString());
        	}
        }else if(cleanModule.startsWith("-")){
        	String[] module = getAllModule(ncHome);
        	for(int i = 0; i < module.length; i ++){
        		// substring(1) drops the leading "-", so "-uap" is compared against "uap".
        		if(!module[i].toString().equals(cleanModule.substring(1, cleanModule.length()))){
        			procLangJar(ncHome ,module[i].toString());
        		}
        	}
        }else{
			procLangJar(ncHome ,cleanModule);
        }
    }
	
	/**
	 * This method deletes the old lang files that are contained in the module's
	 * langres jars, then the txt files and empty directories in resources/lang.
	 * @param ncHome
	 * @param cleanModule
	 */
	public static void procLangJar(String ncHome ,String cleanModule){
		//langres jars of the module, one per language
        File engJar = new File(ncHome + "/langlib/" + cleanModule + "_eng_langres.jar");
        File simJar = new File(ncHome + "/langlib/" + cleanModule + "_sim_langres.jar");
        File traJar = new File(ncHome + "/langlib/" + cleanModule + "_tra_langres.jar");
        // Lang files are deleted only when this directory exists. Each language jar is checked
        // separately, so a missing jar for one language does not stop the others.
        File oldFile = new File(ncHome + "/resources/lang");
        //define filelist string array
        String[] filelist = null;
        //delete old files contained in the langres jars
		if(engJar.exists() && oldFile.exists()){
			filelist = getLangFile(ncHome ,engJar);
			deleteFile(filelist);
		}
		if(simJar.exists() && oldFile.exists()){
			filelist = getLangFile(ncHome ,simJar);
			deleteFile(filelist);
		}
		if(traJar.exists() && oldFile.exists()){
			filelist = getLangFile(ncHome ,traJar);
			deleteFile(filelist);
		}
		//delete txt files and empty directories
		if(oldFile.exists()){
			// This runs after the jar-based deletes. A directory counts as empty only when it is
			// listed, so a directory emptied in this same pass stays until a later run.
			deleteEmportyDirectory(oldFile);
		}
	}
	
	/**
	 * This method gets all lang files according to the ncHome and filename 
	 * from lang jar file.
	 * @param ncHome
	 * @param jarFile
	 * @return
	 */
	public static String[] getLangFile(String ncHome ,File jarFile) {
		ArrayList<String> Files = new ArrayList<String>();
		ZipFile zip = null;
		try {
			zip = new ZipFile(jarFile, ZipFile.OPEN_READ);
		} catch (IOException e) {
			System.out.println(
				"Error opening file :"
					+ jarFile
					+ "\n"
					+ e.toString()
					+ "\n");
			e.printStackTrace();
		}
		if (zip == null) {
			return new String[0];
		}
		try {
			// Entry names are relative to the jar root. For example, "lang/simpchn/a.properties"
			// maps to ncHome/resources/lang/simpchn/a.properties.
			for (Enumeration e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				//keep default system properties and custom user properties
				if (!entry.getName().endsWith("sysextprop.properties")
					&& !entry.getName().endsWith("usercustom.properties")
		   			//skip directories
					&& !entry.isDirectory()) {
					Files.add(ncHome + "/resources/" + entry.getName());
				}
				
			}
			zip.close();
		} catch (IOException e) {
			System.out.println(
				"Error processing file :"
					+ jarFile
					+ "\n"
					+ e.toString()
					+ "\n");
			e.printStackTrace();
		}
		// A zero-length array is returned instead of null, so callers can loop over the result
		// directly. This covers unreadable jars too.
		if(Files.size() == 0) {
			return new String[0];
		}else {
			return Files.toArray(new String[1]);
		}
	}
	
	/**
	 * This method deletes files with file list.
	 * @param filelist
	 */
	public static void deleteFile(String[] filelist){
		if(filelist.length > 0){
			//loop filelst info and delete file.
			for(int i = 0;i < filelist.length; i ++){
				File deleteFile = new File(filelist[i].toString());
				// Only regular files are deleted. A listed path that names a directory is left
				// alone.
				if(deleteFile.exists() && deleteFile.isFile()){
					deleteFile.delete();
				}
			}
		}
	}
	
	/**
	 * This method deletes txt files and empty directories below the given file.
	 * @param file
	 */
	public static void deleteEmportyDirectory(File file) {
		//if file exists do delete operation
		if(file.exists()){
			//if the file is file delete self
			if(file.isFile()){
				//only txt files are deleted
				if(!file.getName().toLowerCase().endsWith(".txt")){
					return;
				}
				file.delete();
			}else{
			    //still a directory ,get full files path
				File[] lists = file.listFiles();
				//loop to delete files in it
				if(lists.length > 0){
					// Each child is processed recursively. The parent itself is deleted only when
					// it was empty at listing time.
					for(File f : lists){
						deleteEmportyDirectory(f);
					}
				}else{
					//directory delete self
					if(file.isDirectory())
			        	file.delete();
				}
			}
		}
	}
	
	/**
	 * This method get all module in modules directory.
	 * @param ncHome
	 * @return
	 */
	public static String[] getAllModule(String ncHome){
		String module = ncHome + "/modules/";
		ArrayList<String> modulelist = new ArrayList<String>();
		File modules = new File(module);
		if(modules.exists()){
			File[] files = modules.listFiles();
			for(int i = 0; i < files.length; i ++){
				if(files[i].isDirectory()){
					modulelist.add(files[i].getName());
				}
			}
		}
		if(modulelist.size() == 0) {
			return new String[0];
		}else{
			return modulelist.toArray(new String[1]);
		}
	}
}
