/*
 * Scans one group of base paths on its own thread while holding the shared read lock. Jars
 * directly inside each path go to a JarScanner, subdirectories to a DirectoryScanner, and plain
 * files to the FileScanner shared with the other threads. That FileScanner then scans the whole
 * path before the next one is handled.
 */
package nc.bs.framework.codesync.scanner;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import nc.bs.framework.ServiceConfig;
import nc.bs.logging.Log;

public class ScanThread extends Thread {
	private final Log logger = Log.getInstance(ScanThread.class);

	/**
	 * Static and shared by all scan threads. Read locks do not block one another, so groups run in
	 * parallel while any write-lock holder waits.
	 */
	public static ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

	private String[] basepath;

	private DirectoryScanner dscanner = new DirectoryScanner();

	private JarScanner jscanner = new JarScanner();

	private FileScanner fscanner = null;

	public ScanThread(String[] basepath) {
		this.basepath = basepath;
	}

	public ScanThread(ThreadGroup tg, String name, String[] basepath,
			FileScanner fscan) {
		super(tg, name);
		this.basepath = basepath;
		this.fscanner = fscan;
	}

	@Override
	public void run() {
		rwLock.readLock().lock();

		try {
			String fileSep = ServiceConfig.getFileSeparator();

			// A null or empty group, such as getModules returns when it finds nothing, ends the
			// thread at once, and the finally block still releases the lock.
			if (basepath == null || basepath.length == 0) {
				return;
			}

			// 同一个ScanThread内的扫描代码库是串行的
			for (int i = 0; i < basepath.length; i++) {
				File targetDir = new File(basepath[i]);
				if (targetDir.exists() && targetDir.isDirectory()) {
					File[] targets = targetDir.listFiles();
					if (targets.length == 0) {
						logger.debug(targetDir.getPath()
								+ " is a directory containning nothing!");
					}
					for (int j = 0; j < targets.length; j++) {
						try {
							if (targets[j].getName().endsWith(".jar")) {
								// 去除src.jar与doc.jar
								if (!targets[j].getName().endsWith("_src.jar")
										&& !targets[j].getName().endsWith(
												"_doc.jar")) {
									jscanner.scanDir(basepath[i], targets[j]
											.getName());
								}
							} else {
								// The prefix is the last segment of the entry's parent, which is
								// the base path itself. For base .../modules/a/classes it is
								// "classes", and a parent with no separator also gives "classes".
								String packPreStr = null;
								String parentpath = targets[j].getParent();
								int index = parentpath.lastIndexOf(fileSep);
								if (index != -1) {
									packPreStr = parentpath.substring(
											index + 1, parentpath.length());
								} else {
									packPreStr = "classes";
								}

								if (targets[j].isDirectory()) {
									dscanner.basepath = basepath[i];
									dscanner.scanDir(basepath[i], targets[j]
											.getName(), packPreStr);
								} else {
									fscanner.addFile(targets[j]);
								}
							}
						} catch (ScanFormatException sformatexception) {
							logger.error("Scan code error", sformatexception);
						}
					}

					try {
						// 扫描一般的文件
						fscanner.basepath = basepath[i];
						fscanner.scanDir(basepath[i]);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					logger.debug("target" + targetDir
							+ " doesn't exist or isn't a directory, so go next!");
				}
			}
		} finally {
			rwLock.readLock().unlock();
		}
	}
}
