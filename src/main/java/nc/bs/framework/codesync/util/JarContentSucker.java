/*
 * Reads class bytes out of jar files by package. getJarStructure opens a jar once and maps each
 * package path to its file entries. getClassFilesFromJar reopens the jar and uses that map to load
 * every entry of one package into ClassFileVO objects holding the bare file name and bytes. Both
 * methods close the jar in finally.
 */
package nc.bs.framework.codesync.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import nc.bs.framework.ServiceConfig;
import nc.bs.framework.codesync.client.ClassFileVO;

public class JarContentSucker {

	private static ClassFileVO getClassContentFromJAR(JarFile jarfile,
			JarEntry jarentry) throws IOException {
		InputStream is = jarfile.getInputStream(jarentry);
		byte[] byteCodes = IOUtils.read(is);
		ClassFileVO fileVo = new ClassFileVO();
		String filename = jarentry.getName();
		// Keeps only the part after the last slash, so "nc/bs/A.class" becomes "A.class".
		int index = filename.lastIndexOf("/");
		if (index != -1) {
			filename = filename.substring(index + 1);
		}
		fileVo.setClassFileName(filename);
		fileVo.setByteCodes(byteCodes);
		return fileVo;
	}

	public static ClassFileVO[] getClassFilesFromJar(File jarfileS,
			String packname, HashMap structure) throws Throwable {
		JarFile jarfile;
		jarfile = new JarFile(jarfileS);
		try {
			// Map keys use slashes, so "nc.bs" is looked up as "nc/bs". An unknown package returns
			// null, not an empty array.
			packname = packname.replace('.', '/');
			List packageEntry = null;

			packageEntry = (List) structure.get(packname);
			if (packageEntry == null) {
				return null;
			}
			ClassFileVO[] classFileVos = new ClassFileVO[packageEntry.size()];
			for (int i = 0; i < packageEntry.size(); i++) {
				classFileVos[i] = getClassContentFromJAR(jarfile,
						(JarEntry) packageEntry.get(i));
			}
			return classFileVos;
		} finally {
			jarfile.close();
		}
	}

	public static HashMap getJarStructure(File file) throws IOException {
		return buildPackToFiles(file);
	}

	private static HashMap buildPackToFiles(File jarFileS) throws IOException {
		JarFile jarFile = new JarFile(jarFileS);
		try {
			Enumeration enumeration = jarFile.entries();
			HashMap packageMap = new HashMap();
			while (enumeration.hasMoreElements()) {
				JarEntry jarentry = (JarEntry) enumeration.nextElement();
				String entryname = jarentry.getName();
				if (!jarentry.isDirectory()) {
					String packname;
					// An entry's package is its path up to the last slash, so "nc/bs/A.class" goes
					// under "nc/bs", and root-level files go under the default pack name. Only the
					// exact key META-INF is dropped, so entries under META-INF/sub stay.
					int lastindex = entryname.lastIndexOf("/");
					if (lastindex == -1) {
						packname = ServiceConfig.getDefaultPackName();
					} else
						packname = entryname.substring(0, lastindex);
					if (!packname.toUpperCase().equals("META-INF")) {
						List fileList = (List) packageMap.get(packname);
						if (fileList == null) {
							fileList = new ArrayList();
							packageMap.put(packname, fileList);
						}
						fileList.add(jarentry);
					}
				}
			}
			return packageMap;
		} finally {
			jarFile.close();
		}
	}
}
