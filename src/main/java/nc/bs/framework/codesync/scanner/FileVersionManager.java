/*
 * Tracks versions in two maps saved under the home's bin folder: digests holds the last digest
 * seen per key, and versions holds an integer per path. compareVersion records a new digest and
 * reports whether it changed. updateVersion raises a version at most once between saveAll calls.
 * getPackageVersion reads a version and starts it at 0 if absent. saveAll writes both files and
 * resets the once-per-scan guard.
 */
package nc.bs.framework.codesync.scanner;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nc.bs.framework.codesync.client.Util;
import nc.bs.framework.common.RuntimeEnv;

public class FileVersionManager {

	String digestPath = RuntimeEnv.getInstance().getNCHome() + "/bin/"
			+ "digest.cache";

	String versionPath = RuntimeEnv.getInstance().getNCHome() + "/bin/"
			+ "version55.cache";
	
	String serverVersion = RuntimeEnv.getInstance().getNCHome() + "/bin/"
		+ "server.cache";

	static String regionName = "codeVersion" + RuntimeEnv.getInstance().getNCHome().hashCode();

	/**
	 * Built at class load, so the cache files are read the first time this class is used.
	 */
	static FileVersionManager manager = new FileVersionManager();

	Map<String, Comparable> digests = null;

	Map<String, Comparable> versions = null;

	private HashSet<String> set = new HashSet<String>();

	public static FileVersionManager getInstance() {
		return manager;
	}

	/**
	 * A missing or unreadable file becomes an empty ConcurrentHashMap that is written out at once,
	 * so the file exists after first use.
	 */
	@SuppressWarnings("unchecked")
	private FileVersionManager() {
// Map&文件缓存
		digests = (Map<String, Comparable>) Util.readFromFile(digestPath);
		if (digests == null) {
			digests = new ConcurrentHashMap<String, Comparable>();
			Util.saveToFile(digestPath,digests);
		}
		versions = (Map<String, Comparable>) Util.readFromFile(versionPath);
		if (versions == null) {
			versions = new ConcurrentHashMap<String, Comparable>();
			Util.saveToFile(versionPath,versions);
		}
	}

	/**
	 * Returns true when the digest is new or changed and stores it. Example: stored "a", new "b"
	 * stores "b" and returns true; a second call with "b" returns false. A null digest returns
	 * true and stores nothing.
	 */
	public boolean compareVersion(String key, String newVersion) {
		if (newVersion == null) {
			return true;
		}
		String oldVersion = (String) digests.get(key);
		if (oldVersion == null) {
			digests.put(key, newVersion);
			return true;
		} else if (!newVersion.equals(oldVersion)) {
			digests.put(key, newVersion);
			return true;
		}

		return false;
	}

	/**
	 * Each path is bumped at most once per scan, so several outdated checks in one scan
	 * raise the version by one only: 3 becomes 4, not 5.
	 */
	public synchronized void  updateVersion(String filename) {
		if (set.contains(filename)) {
			return;
		}
		Integer version = (Integer) versions.get(filename);
		// The first bump of an unknown path stores 0, the same value getPackageVersion gives by
		// default.
		if (version == null) {
			version = new Integer(0);
		}else{
			version = new Integer(version.intValue()+1) ;
		}
		versions.put(filename, version);
		set.add(filename);
	}

	/**
	 * Reading a path with no version stores 0 for it, so the next bump makes it 1.
	 */
	public String getPackageVersion(String filename) {
		Integer version = (Integer) versions.get(filename);
		if (version == null) {
			version = new Integer(0);
			versions.put(filename, version);
		}
		return version.toString();
	}
	
	/**
	 * Clearing the set lets the next scan bump each path once again.
	 */
	public synchronized void saveAll() {
		Util.saveToFile(digestPath, digests);
		Util.saveToFile(versionPath, versions);
		set.clear();
	}

	public static void main(String[] args) {
		getInstance();
	}

}
