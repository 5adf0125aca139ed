package nc.vo.jcom.io;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * The files below dir, at any depth, that filter accepts.
	 */
	public static List<File> listFiles(File dir, FileFilter filter) {
		return listFiles(new ArrayList<File>(), dir, filter);
	}

	/**
	 * Adds to list the files below dir, at any depth, that filter accepts; returns list.
	 */
	public static List<File> listFiles(List<File> list, File dir, FileFilter filter) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable directory, which then adds nothing.
		if (files != null) {
			for (File f : files) {
				// Directories are descended into but never passed to filter or added themselves.
				if (f.isDirectory())
					listFiles(list, f, filter);
				else if (filter.accept(f))
					list.add(f);
			}
		}
		return list;
	}

	/**
	 * Deletes f, a directory with all it holds.
	 */
	public static boolean delete(File f) {
		// For a plain file this lists nothing.
		cleanDirectory(f);
		// False when f could not be removed, for example because a child was left behind.
		return f.delete();
	}

	/**
	 * Deletes what the directory holds, keeping the directory; a missing one is left alone.
	 */
	public static void cleanDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files)
				delete(f);
		}
	}
}
