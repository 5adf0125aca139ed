/*
 * Collects classpath entries from a standard directory tree or a lib directory, finds module
 * directories by their META-INF/module.xml, writes a minimal module.xml and registers the module
 * home, and derives a version string from file names and modification times. The classpath methods
 * first build a File list through the shared listFiles and addIfExist helpers and then convert it
 * to URLs. getVersion feeds a VersionHash one string per module directory and descriptor file, in
 * name order.
 */
package nc.bs.framework.server.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Log;
import nc.vo.jcom.io.FileFilterFactory;
import nc.vo.jcom.io.FileUtil;

public class MiscUtil {

	private static Log log = Log.getInstance(MiscUtil.class);

	private static String XML_DECLARE = "<?xml version=\"1.0\" encoding=\"gb2312\"?>";

	/**
	 * The existing ones among these come first in the result, in this order, ahead of any jar.
	 */
	private static String[] STD_CP = { ServerConstants.SERVER_CLASSES, ServerConstants.SERVER_RESOURCES,
			ServerConstants.CLASSES, ServerConstants.RESOURCES };

	private static String[] STD_SRC_CP = { ServerConstants.SOURCE };

	/**
	 * Each jar in libDir becomes one URL; a file whose conversion fails is logged and leaves a
	 * null entry at its index.
	 */
	public static URL[] computeLibClasspath(File libDir) {
		if (!libDir.exists()) {
			return ServerConstants.EMPTY_URL_ARRAY;
		}
		List list = computeLibJarFileList(libDir, false);
		URL[] jarURLs = new URL[list.size()];
		for (int i = 0; i < list.size(); i++) {
			try {
				jarURLs[i] = ((File) list.get(i)).toURL();
			} catch (MalformedURLException e) {
				log.error("convert to url error", e);
			}
		}
		return jarURLs;
	}

	public static URL[] computeStdClasspath(File stdDir) {
		if(!stdDir.exists()){
			return ServerConstants.EMPTY_URL_ARRAY;
		}
		List files = computeStdFileList(stdDir, false);
		URL[] urls = new URL[files.size()];
		for (int i = 0; i < files.size(); i++) {
			File f = (File) files.get(i);
			try {
				urls[i] = f.toURL();
			} catch (Exception e) {
				log.error("convert to url error", e);
			}
		}
		return urls;
	}

	/**
	 * Lists the existing standard directories, then the filtered jars of server lib and lib; in
	 * source mode only SOURCE counts among the directories and the source-jar filter picks jars. A
	 * missing stdDir gives an empty list.
	 */
	public static List<File> computeStdFileList(File stdDir, boolean isSrc) {
		List<File> files = new ArrayList<File>();
		if (!stdDir.exists()) {
			return files;
		}
		String[] cpDir = null;
		FileFilter filter = null;
		if (isSrc) {
			filter = FileFilterFactory.SRC_JAR_FILTER;
			cpDir = STD_SRC_CP;
		} else {
			filter = FileFilterFactory.CP_JAR_FILTER;
			cpDir = STD_CP;
		}
		for (int i = 0; i < cpDir.length; i++) {
			addIfExist(files, new File(stdDir, cpDir[i]));
		}
		listFiles(files, new File(stdDir, ServerConstants.SERVER_LIB), filter);
		listFiles(files, new File(stdDir, ServerConstants.LIB), filter);
		return files;
	}

	public static List<File> computeLibJarFileList(File libDir, boolean isSrc) {
		List<File> files = new ArrayList<File>();
		if (!libDir.exists()) {
			return files;
		}
		FileFilter filter;
		if (isSrc) {
			filter = FileFilterFactory.SRC_JAR_FILTER;
		} else {
			filter = FileFilterFactory.CP_JAR_FILTER;
		}
		listFiles(files, libDir, filter);
		return files;
	}

	/**
	 * Appends every directory holding META-INF/module.xml, except ones named lib or CVS,
	 * dot-prefixed or in excludes, then recurses only into subdirectories not taken as modules, so
	 * a module nested inside another module is not collected.
	 */
	public static void computeModuleDirs(File dir, List<File> moduleList, Set excludes) {
		List<File> newModuleList = Arrays.asList(dir.listFiles(FileFilterFactory.and(new FileFilter[] {
				FileFilterFactory.directoryFileFilter(), FileFilterFactory.existsFileFilter("META-INF/module.xml"),
				FileFilterFactory.not(FileFilterFactory.nameFileFilter("lib")),
				FileFilterFactory.not(FileFilterFactory.nameFileFilter("CVS")),
				FileFilterFactory.not(FileFilterFactory.prefixFileFilter(".")),
				FileFilterFactory.excludeFileFilter(excludes) })));
		moduleList.addAll(newModuleList);
		File[] dirs = dir.listFiles(FileFilterFactory.and(new FileFilter[] {
				FileFilterFactory.directoryFileFilter(), FileFilterFactory.excludeFileFilter(newModuleList) }));
		for (int i = 0; i < dirs.length; i++) {
			computeModuleDirs(dirs[i], moduleList, excludes);
		}
	}

	private static List<File> listFiles(List<File> filesList, File dir, FileFilter filter) {
		if (dir.exists()) {
			FileUtil.listFiles(filesList, dir, filter);
		}
		return filesList;
	}

	private static void addIfExist(List<File> list, File file) {
		if (file.exists()) {
			list.add(file);
		}
	}

	public static void createModuleXml(String module, int priority) {
		createMoudleXml(module, priority, true);
	}

	public static void createModuleXml(String module) {
		createMoudleXml(module, 10, false);
	}

	/**
	 * Creates modules/<module>/META-INF and writes module.xml only when absent, keeping an
	 * existing file as it is; for module "x" with priority 5 the body is <module name="x"
	 * priority="5"></module>, and the one-argument overload passes false so no priority attribute
	 * is written. The module home is registered with its canonical path either way.
	 */
	private static void createMoudleXml(String module, int priority, boolean prioritySet) {
		String ncHome = RuntimeEnv.getInstance().getNCHome();
		File modulesDir = new File(ncHome, "modules");
		File moduleMetaInfDir = new File(modulesDir, module + "/META-INF");
		if (!moduleMetaInfDir.exists()) {
			moduleMetaInfDir.mkdirs();
		}
		File moduleXmlFile = new File(moduleMetaInfDir, "module.xml");
		if (!moduleXmlFile.exists()) {
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(moduleXmlFile);
				BufferedOutputStream bout = new BufferedOutputStream(fout);
				PrintStream pout = new PrintStream(bout);
				StringBuffer xmlBody = new StringBuffer("<module name=\"").append(module).append("\"");
				if (prioritySet) {
					xmlBody.append(" ").append("priority=\"").append(priority).append("\"");
				}
				xmlBody.append(">");
				xmlBody.append("</module>");
				pout.println(XML_DECLARE);
				pout.println(xmlBody);
				pout.flush();
			} catch (FileNotFoundException e) {

			} finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {
					}
				}
			}
		}
		try {
			RuntimeEnv.getInstance().setModuleHome(module, new File(modulesDir, module).getCanonicalPath());
		}
		catch(IOException e ) {
		}
	}

	/**
	 * Module directories and each one's META-INF descriptors (module.xml and the .upm, .usm and
	 * .module suffixes) are sorted by name before hashing, so the result does not depend on
	 * listing order; adding, removing or touching any of them changes it.
	 */
	public static String getVersion(File ncHome) {
		File moduleDirFile = new File(ncHome, "modules");
		File[] moduleDirs = moduleDirFile.listFiles(FileFilterFactory.directoryFileFilter());
		Arrays.sort(moduleDirs, new Comparator<File>(){

			public int compare(File o1, File o2) {
				return o1.getName().compareTo(o2.getName());
			}
			
		});
		VersionHash hash =new VersionHash();
		for(File moduleDir : moduleDirs){
			String fileInfo = moduleDir.getName() + moduleDir.lastModified();
			hash.update(fileInfo);
			
			File metaDirFile = new File(moduleDir,"META-INF");
			File[] subFiles = metaDirFile.listFiles(FileFilterFactory.and(new FileFilter[] {
					FileFilterFactory.not(FileFilterFactory.directoryFileFilter()),
					FileFilterFactory.or(new FileFilter[] {FileFilterFactory.nameFileFilter("module.xml"),
							FileFilterFactory.suffixFileFilter(".upm", false),FileFilterFactory.suffixFileFilter(".usm", false),
							FileFilterFactory.suffixFileFilter(".module", false)
					})}));
			if(subFiles != null && subFiles.length > 0){
				Arrays.sort(subFiles, new Comparator<File>(){

					public int compare(File o1, File o2) {
						return o1.getName().compareTo(o2.getName());
					}
					
				});
				for(File f : subFiles){
					fileInfo = f.getName() + f.lastModified();
					hash.update(fileInfo);
				}
			}
		}
		
		return hash.toString();
		
	}

	/**
	 * Joins three measures: a running String hash with multiplier 17, the update count and a
	 * checksum with multiplier 7 over a reverse string hash; int and long overflow wrap. After
	 * update("ab"), hashcode is 3105, count 1, checksum 3919, giving 3105_1_3919.
	 */
	static class VersionHash {

		private int hashcode;

		private long checksum;

		private int count;

		public void update(String s) {
			hashcode = 17 * hashcode + s.hashCode();
			++count;
			checksum = checksum * 7 + hashCode(s);
		}

		// string hash taken from the last character to the first
		private int hashCode(String s) {
			int h = 0;
			if (h == 0) {
				char val[] = s.toCharArray();
				int len = val.length;
				for (int i = len - 1; i >= 0; i--) {
					h = 39 * h + val[i];
				}
			}
			return h;
		}
		
		@Override
		public String toString()
		{
			return "" + hashcode + "_" + count + "_" + checksum;
		}
		
	}

}
