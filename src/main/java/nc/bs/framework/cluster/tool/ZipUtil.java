package nc.bs.framework.cluster.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder under an entry prefix and unzips an archive into a folder.
 */
public class ZipUtil {

	/**
	 * Adds dir and everything under it as entries named prefix/...; a missing dir adds nothing.
	 */
	public static void zip(File dir, ZipOutputStream out, String prefix) throws IOException {
		if (!dir.exists())
			return;
		if (dir.isDirectory()) {
			out.putNextEntry(new ZipEntry(prefix + "/"));
			out.closeEntry();
			for (File f : dir.listFiles())
				zip(f, out, prefix + "/" + f.getName());
			return;
		}
		out.putNextEntry(new ZipEntry(prefix));
		InputStream in = new FileInputStream(dir);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	public static void unzipFile(String zipFile, File destDir) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();) {
				ZipEntry e = en.nextElement();
				File f = new File(destDir, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(e);
				OutputStream out = new FileOutputStream(f);
				try {
					copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
	}
}
