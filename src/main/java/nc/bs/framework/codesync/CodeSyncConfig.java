/*
 * Reads connector.properties under the nc.server.location directory when constructed, and exposes
 * the sync strategy and the semicolon-separated scan paths. getInstance creates one shared
 * instance lazily. The public constructor lets callers make other instances, and each one reads
 * the file again.
 */
package nc.bs.framework.codesync;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import nc.bs.framework.common.RuntimeEnv;
import nc.vo.jcom.lang.StringUtil;

public class CodeSyncConfig {
	private static String codeSyncFile = "ierp/bin/connector.properties";
	private static CodeSyncConfig ctrl = null;
	private Properties prop = new Properties();

	public static CodeSyncConfig getInstance() {
		if (ctrl == null)
			ctrl = new CodeSyncConfig();
		return ctrl;
	}

	public CodeSyncConfig() {
		loadProperties();
	}

	public void loadProperties() {
		String fileName = RuntimeEnv.getInstance().getProperty("nc.server.location")
				+ "/" + codeSyncFile;
		try (FileInputStream fis = new FileInputStream(new File(fileName))) {
			prop.load(fis);
		} catch (Exception e) {
			// Any failure leaves the properties empty, so both getters return null.
			System.out.println("属性文件：" + fileName + " 没有被加载,系统使用缺省配置.");
		}

	}

	public String getSyncStrategy() {
		return prop.getProperty("SyncStrategy");
	}

	/**
	 * Returns null when CodeScanPaths is missing or empty, otherwise the value split on ";".
	 */
	public String[] getCodeScanPaths() {
		String[] path = null;
		String paths = prop.getProperty("CodeScanPaths");
		if (paths != null && !paths.equals(""))
			path = StringUtil.toArray(paths, ";", true, false);
		return path;
	}
}
