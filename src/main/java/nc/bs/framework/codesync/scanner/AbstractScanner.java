/*
 * Base for the scanners. It gives a package a version by digesting the last-modified times of its
 * files and asking FileVersionManager whether that digest has changed. A change bumps the stored
 * version before that version is read.
 */
package nc.bs.framework.codesync.scanner;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import nc.bs.framework.codesync.util.DigestUtil;
import nc.bs.framework.common.RuntimeEnv;

public abstract class AbstractScanner implements Scanner {
	/**
	 * Read once at class load; subclasses cut this many characters off absolute paths to get paths
	 * relative to the server location.
	 */
	protected static final int NC_HOME_LEN = RuntimeEnv.getInstance().getProperty(
			"nc.server.location").length();
	
	/**
	 * Example: stored version 2 and a changed digest make updateVersion store 3, so "3" is
	 * returned; an unchanged digest returns "2".
	 */
	protected String getPackageVID(List fileList, String path) {
		FileVersionManager versionManager = FileVersionManager.getInstance();
		if (isOutDated(fileList, path)) {
			versionManager.updateVersion(path);
		}
		return versionManager.getPackageVersion(path);
	}
	
	protected boolean isOutDated(List fileList, String path) {
		FileVersionManager versionManager = FileVersionManager.getInstance();
		return versionManager.compareVersion(path, getPackageDigest(fileList));
	}
	
	protected String getPackageDigest(List fileList) {
		StringBuffer buffer = new StringBuffer();
		// Sorts the caller's list in place by file name, so the digest does not depend on the
		// order the files were listed in.
		Collections.sort(fileList,new Comparator(){
            public int compare(Object o1, Object o2) {
                String fileName1 = ((File)o1).getName();
                String fileName2 = ((File)o2).getName();
                return fileName1.compareTo(fileName2);
            }
        });
		for (Iterator iter = fileList.iterator(); iter.hasNext();) {
			File file = (File) iter.next();
			// The timestamps are concatenated with no separator before digesting.
			buffer.append(file.lastModified());
		}

		return DigestUtil.getDigest(buffer.toString());
	}
}
