/*
 * Builds a list of code directory groups under a server root and scans the groups in parallel, one
 * ScanThread per group. It then orders the cached VID arrays of each package by location and saves
 * package versions through VIDCache. startServer runs these steps once. rescan, which also runs on
 * any file-change event, first empties VIDCache and JarScanner.classMap and then repeats them. The
 * root is the static newbase, which every instance shares.
 */
package nc.bs.framework.codesync.scanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.VID;
import nc.bs.framework.codesync.CodeSyncConfig;
import nc.bs.framework.codesync.VIDCache;
import nc.bs.framework.codesync.monitor.FileChangeListener;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Log;

public class ScanService implements FileChangeListener {
	private final Log logger = Log.getInstance(ScanService.class);

	/**
	 * Stays "." under the no-argument constructor, so the default paths are relative to the
	 * working directory.
	 */
	public static String newbase = ".";

	private String user_commonlib_path;

	private String resources_path;

	private String langlib_path;

	private String user_lib_basepath;
	
	private List<String[]> scanDirs = new ArrayList<String[]>();
	
	/**
	 * Read once at class load, and only the exact value "true" of the system property classCheck
	 * turns it on.
	 */
	private static boolean isNeedCheck = "true".equals(System.getProperty("classCheck", "false"));

	public ScanService() {
		this.user_commonlib_path = "external";
		this.resources_path = "resources";
		this.langlib_path = "langlib";
		this.user_lib_basepath = "modules";
	}

	/**
	 * The nc.server.location runtime property takes precedence over base. base is used only when
	 * that property is unset, and it is then written back so later lookups see the same root.
	 */
	public ScanService(String base) {
		newbase = RuntimeEnv.getInstance().getProperty(
				"nc.server.location");
		if (newbase == null) {
			RuntimeEnv.getInstance().setProperty(
					"nc.server.location", base);
			newbase = base;
		}
		System.out.println("NCV5 new class root is: " + newbase);

		String file_s = ServiceConfig.getFileSeparator();
		this.user_commonlib_path = newbase + file_s + "external";
		this.resources_path = newbase + file_s + "resources";
		this.langlib_path = newbase + file_s + "langlib";
		this.user_lib_basepath = newbase + file_s + "modules";
	}

	public void startServer() {
		getScanTargets(scanDirs);
		doneScan(scanDirs);
		
		/** 按位置的倒序排序，可保证classes在前，lib在后**/
		sortVID();
		
		VIDCache.getInstance().savePKGVersion();
	}

	private void sortVID(){
		final Map<String, VID[]> map = VIDCache.getInstance().getVIDCache();
		for(Iterator iter = map.keySet().iterator();iter.hasNext();){
			final String pkgName = (String)iter.next();
			final VID vids[] = map.get(pkgName);
			// Sorts each array in place in descending order of location, because the comparator
			// negates the natural comparison.
			Arrays.sort(vids,new Comparator<VID>() {
				@Override
				public int compare(final VID o1, final VID o2) {
					return -o1.getLocation().compareTo(o2.getLocation());
				}
			});
			map.put(pkgName, vids);
		}
	}
	
	public void rescan(){
		VIDCache.getInstance().clearCache();
		JarScanner.classMap.clear();
		getScanTargets(scanDirs);
		doneScan(scanDirs);
		
		/** 按位置的倒序排序，可保证classes在前，lib在后**/
		sortVID();
		
		VIDCache.getInstance().savePKGVersion();
	}
	
	@Override
	public void fileChanged(String fileName) {
		System.out.println("*********begion rescan the directory***********");
		rescan();
	}
	
	/**
	 * Walks directories depth-first and skips META-INF and plain files. A directory named classes,
	 * lib or resources (in any case) is collected and not entered, while any other directory is
	 * searched further. For example, modules/a/classes is collected directly, and
	 * modules/a/src/x/lib is reached through src and x.
	 */
	private void addTarget(File basefile,ArrayList<String> al){
		File[] targetFiles = basefile.listFiles();
		for(int i=0;i<targetFiles.length;i++)
		{
			if(targetFiles[i].isDirectory()&&!targetFiles[i].getName().equalsIgnoreCase("META-INF"))
			{
				String fileName = targetFiles[i].getName();
				if(fileName.equalsIgnoreCase("classes")||fileName.equalsIgnoreCase("lib")||fileName.equalsIgnoreCase("resources"))
				{
					al.add(targetFiles[i].getPath());
				}
				else {
					addTarget(targetFiles[i],al);
				}
			}
		}
	}
	
	/**
	 * Returns null rather than an empty array when nothing matched, and ScanThread treats a null
	 * group as nothing to scan.
	 */
	private String[] getModules(File baseFile){
		ArrayList<String> al = new ArrayList<String>();
		addTarget(baseFile, al);
		String[] files = null;
		if(!al.isEmpty()){
			files = new String[al.size()];
			files = al.toArray(files);
		}
		return files;
	}
	
	/**
	 * Groups are appended in this order: module code directories if modules exists, external
	 * classes and lib, resources with langlib, then the configured extra paths. Each group later
	 * gets its own thread.
	 */
	public void getScanTargets(
			List<String[]> targets) {

		String file_s = ServiceConfig.getFileSeparator();
		// modules
		File basefile = new File(this.user_lib_basepath);
		if(basefile.exists()){//存在一个modules目录
			String[] mf = getModules(basefile);
			targets.add(mf);
		}
		
		// User lib
		String[] ex = new String[2];

		ex[0] = user_commonlib_path + file_s + "classes";
		ex[1] = user_commonlib_path + file_s + "lib";
		targets.add(ex);

		// resources&langlib......
		targets.add(new String[] { resources_path, langlib_path });

		// 扫描额外配置的文件夹信息
		String[] exdirs = CodeSyncConfig.getInstance().getCodeScanPaths();
		if (exdirs != null && exdirs.length > 0) {
			for (int i = 0; i < exdirs.length; i++) {
				// Extra paths are taken relative to newbase, joined with "/" instead of the
				// platform separator, and written back into the same array.
				exdirs[i] = newbase + "/" + exdirs[i];
			}
			targets.add(exdirs);
		}
	}


	/**
	 * Blocks until no scan thread is alive, polling once a second and printing a dot, with a line
	 * break every five dots. Non-class file versions are collected and saved only after the wait,
	 * because every thread feeds the single shared FileScanner.
	 */
	private void doneScan(List<String[]> targets) {
		logger.debug("开始扫描类文件");
		long t1 = System.currentTimeMillis();
		ScanThread[] st = new ScanThread[targets.size()];

		ThreadGroup tg = new ThreadGroup("ScanThread");

		// 统一管理全部的非Class文件
		FileScanner fscanner = new FileScanner();
		int n = targets.size();
		for (int i = 0; i < n; i++) {
			st[i] = new ScanThread(tg, "" + i, targets.get(i), fscanner);
			st[i].start();
		}

		try {
			int count = 0;
			while (Thread.interrupted() == false && hasThreadAlive(st)) {
				count++;
				Thread.sleep(1000);
				System.out.print(". ");
				if (count % 5 == 0)
					System.out.println();
			}
		} catch (InterruptedException e) {
			logger.debug("类文件扫描线程被意外中断");
			e.printStackTrace(System.out);
			// An interrupt of the waiting thread is passed on to every scan thread in the group.
			tg.interrupt();
		}

		fscanner.scanVersionDir();

		/**
		 * 此处整体释放jar包扫描过程中构建的classMaps对象
		 */
		JarScanner.classMap.clear();

		/**
		 * 将全部的非Class文件版本信息更新到其所属的module的ModuleDir文件中
		 */
		FileVersionManager.getInstance().saveAll();

		long t = System.currentTimeMillis() - t1;
		logger.debug("类文件扫描结束，耗时" + t + "毫秒");
	}

	// 判断是否仍有活动的Thread
	public boolean hasThreadAlive(Thread[] threads) {
		// Returns at the first live thread, and an empty array gives false, so an empty target
		// list ends the wait at once.
		for (int i = 0; i < threads.length; i++) {
			if (threads[i].isAlive())
				return true;
		}
		return false;
	}

	public static boolean isNeedCheck() {
		return isNeedCheck;
	}


}
