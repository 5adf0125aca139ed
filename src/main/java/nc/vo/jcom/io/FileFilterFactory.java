/*
 * Builds FileFilter objects from small pieces. Leaf filters test a file's name, its type, or a
 * path below it, and and, or and not combine them. The shared jar filters are such compositions;
 * e.g. CP_JAR_FILTER accepts lib.jar and rejects lib_src.jar. Each filter is an anonymous class
 * capturing its arguments, so the arrays given to and and or are held by reference, and later
 * changes to them change the filter.
 */
package nc.vo.jcom.io;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

/**
 * Builds java.io.FileFilter instances.
 */
public class FileFilterFactory {

	/**
	 * Case-insensitive, so A.JAR also matches.
	 */
	public static final FileFilter JAR_FILTER = suffixFileFilter(".jar", false);

	public static final FileFilter SRC_JAR_FILTER = suffixFileFilter("_src.jar", false);

	/** Jars for the class path: source jars left out. */
	public static final FileFilter CP_JAR_FILTER = and(new FileFilter[] { JAR_FILTER, not(SRC_JAR_FILTER) });

	/** Jars named *_client.jar. */
	public static final FileFilter CLIENT_JAR_FILTER = suffixFileFilter("_client.jar", false);

	/**
	 * Stops at the first filter that rejects; an empty array accepts every file.
	 */
	public static FileFilter and(final FileFilter[] filters) {
		return new FileFilter() {
			public boolean accept(File f) {
				for (FileFilter filter : filters) {
					if (!filter.accept(f))
						return false;
				}
				return true;
			}
		};
	}

	/**
	 * Stops at the first filter that accepts; an empty array rejects every file.
	 */
	public static FileFilter or(final FileFilter[] filters) {
		return new FileFilter() {
			public boolean accept(File f) {
				for (FileFilter filter : filters) {
					if (filter.accept(f))
						return true;
				}
				return false;
			}
		};
	}

	public static FileFilter not(final FileFilter filter) {
		return new FileFilter() {
			public boolean accept(File f) {
				return !filter.accept(f);
			}
		};
	}

	public static FileFilter directoryFileFilter() {
		return new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		};
	}

	/**
	 * Accepts f when the path relPath exists below it.
	 */
	public static FileFilter existsFileFilter(final String relPath) {
		// relPath is resolved against f; e.g. with relPath META-INF/module.xml, a module directory
		// passes when it holds that file.
		return new FileFilter() {
			public boolean accept(File f) {
				return new File(f, relPath).exists();
			}
		};
	}

	public static FileFilter nameFileFilter(final String name) {
		return new FileFilter() {
			public boolean accept(File f) {
				return f.getName().equals(name);
			}
		};
	}

	public static FileFilter prefixFileFilter(final String prefix) {
		return new FileFilter() {
			public boolean accept(File f) {
				return f.getName().startsWith(prefix);
			}
		};
	}

	public static FileFilter suffixFileFilter(String suffix) {
		return suffixFileFilter(suffix, true);
	}

	public static FileFilter suffixFileFilter(final String suffix, final boolean caseSensitive) {
		return new FileFilter() {
			public boolean accept(File f) {
				String name = f.getName();
				// The compare starts at name.length() - suffix.length(). A name shorter than the
				// suffix gives a negative offset, for which regionMatches returns false rather
				// than throwing. e.g. name a.JAR with suffix .jar compares from offset 1 and
				// matches only when caseSensitive is false.
				return name.regionMatches(!caseSensitive, name.length() - suffix.length(), suffix, 0, suffix.length());
			}
		};
	}

	/**
	 * Each suffix is matched case-sensitively; a file passes when any one suffix matches.
	 */
	public static FileFilter suffixFileFilter(String[] suffixes) {
		FileFilter[] filters = new FileFilter[suffixes.length];
		for (int i = 0; i < suffixes.length; i++)
			filters[i] = suffixFileFilter(suffixes[i]);
		return or(filters);
	}

	/**
	 * Accepts the files that are not in excludes, given as files or as names.
	 */
	public static FileFilter excludeFileFilter(final Collection excludes) {
		return new FileFilter() {
			public boolean accept(File f) {
				// Tests both the File and its bare name, so excludes may mix File and String
				// entries; File equality compares abstract paths.
				return !excludes.contains(f) && !excludes.contains(f.getName());
			}
		};
	}
}
