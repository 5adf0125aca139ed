/*
 * Resolves classes and resources across a shared list of registered class loaders, trying the
 * caller's own loader first, then each other registered loader in registration order, then the
 * thread's context loader, and for classes finally a table of primitive type names. Successful
 * lookups made through loadClass and getResource are cached by name, so later calls for the same
 * name return the cached value without asking any loader. Loaders join and leave through
 * addClassLoader and removeClassLoader, and each search iterates over a snapshot copy, so
 * registration changes during a lookup do not disturb the loop in progress.
 */
package nc.bs.framework.loading;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.granite.lang.util.WeakValueMap;

public class BasicClassLoaderRepository implements ClassLoaderRepository {
	
	/**
	 * Maps primitive type names and their one-dimensional array forms, such as "int" and "int[]",
	 * to their Class objects; it is filled once during class initialization and only read
	 * afterward.
	 */
	private static HashMap<String, Class> nativeClassMap = new HashMap<String, Class>();
	
	static {
		nativeClassMap.put("boolean", boolean.class);
		nativeClassMap.put("byte",	byte.class);
		nativeClassMap.put("char", char.class);
		nativeClassMap.put("double", double.class);
		nativeClassMap.put("float", float.class);
		nativeClassMap.put("int", int.class);
		nativeClassMap.put("long", long.class);
		nativeClassMap.put("short", short.class);
		nativeClassMap.put("void", void.class);

		nativeClassMap.put("boolean[]", boolean[].class);
		nativeClassMap.put("byte[]", byte[].class);
		nativeClassMap.put("char[]", char[].class);
		nativeClassMap.put("double[]", double[].class);
		nativeClassMap.put("float[]", float[].class);
		nativeClassMap.put("int[]", int[].class);
		nativeClassMap.put("long[]", long[].class);
		nativeClassMap.put("short[]", short[].class);
	}
	
	/**
	 * Registered loaders, searched in insertion order; lookups copy the Vector before iterating
	 * instead of holding its lock.
	 */
	protected Vector<ClassLoader> loaders = new Vector<ClassLoader>();
	/**
	 * Reported through normalMode(); loaders built on this repository use it to choose between
	 * plain parent-first delegation and repository lookup.
	 */
	private boolean normalMode = true;
	/**
	 * Name-to-class cache filled by loadClass, wrapped as synchronized because lookups can arrive
	 * from several threads at once.
	 */
	private Map<String,Class> classes = Collections.synchronizedMap(new WeakValueMap());
	private Map<String,URL> resources = Collections.synchronizedMap(new WeakValueMap());
	
	public BasicClassLoaderRepository() {
		normalMode = true;
	}
	
	public BasicClassLoaderRepository(boolean normalMode) {
		this.normalMode = normalMode;
	}
	
	public Class loadClass(String className, ClassLoader currentLoader) throws ClassNotFoundException {
		if (classes.containsKey(className)) {
			return classes.get(className);
		}
		
		Class clazz = null;
		if (currentLoader != null) {
			try {
				// A repository loader is asked through loadClassLocally so that the lookup does
				// not re-enter its overridden loadClass, which in non-normal mode would call back
				// into this repository.
				if (currentLoader instanceof RepositoryClassLoader) {
					clazz = ((RepositoryClassLoader) currentLoader).loadClassLocally(className, false);
				} else {
					clazz = currentLoader.loadClass(className);
				}
			} catch (ClassNotFoundException cnfe) {
			}
		}
		
		// A ClassNotFoundException from currentLoader is swallowed above, so a miss there falls
		// through to the rest of the repository.
		if (clazz == null) {
			// loadClassWithout throws instead of returning null when nothing matches, so a miss
			// reaches the caller as ClassNotFoundException and leaves the cache untouched.
			clazz = loadClassWithout(currentLoader, className);
		}
		
		if (clazz != null) {
			classes.put(className, clazz);
		}
		return clazz;
	}
	
	/**
	 * Scans every registered loader except skipLoader and stops at the first hit, then tries the
	 * context loader, then the primitive table.
	 */
	public Class loadClassWithout(ClassLoader skipLoader, String className) throws ClassNotFoundException {
		ClassLoader ctxLoader = Thread.currentThread().getContextClassLoader();
		Class clazz = null;
		
		boolean skipCtxLoader = false;
		for (Iterator it = new ArrayList<ClassLoader>(loaders).iterator(); it.hasNext() && clazz == null;) {
			ClassLoader cl = (ClassLoader) it.next();
			if (cl != skipLoader) {
				try {
					if (cl instanceof RepositoryClassLoader) {
						clazz = ((RepositoryClassLoader) cl).loadClassLocally(className, false);
					} else {
						clazz = cl.loadClass(className);
					}
					// Reached only when this loader returned without throwing, so the flag marks
					// the context loader as already having answered.
					if (cl == ctxLoader) {
						skipCtxLoader = true;
					}
				} catch (ClassNotFoundException ignored) {
				}
			}
		}
		
		// The context loader is tried last, and never when it is the loader the caller asked to
		// skip.
		if (ctxLoader != skipLoader && !skipCtxLoader && clazz == null) {
			try {
				clazz = ctxLoader.loadClass(className);
			} catch (ClassNotFoundException ignored) {
			}
		}
		
		if (clazz != null) {
			return clazz;
		} else if (clazz == null) {
			// Primitive names are resolved only after every loader misses; for example "int[]"
			// yields int[].class, while "int[][]" has no entry and ends in ClassNotFoundException.
			clazz = getNativeClassForName(className);
		}
		
		if (clazz != null) {
			return clazz;
		}
		
		throw new ClassNotFoundException(className);
	}
	
	public void addClassLoader(ClassLoader loader) {
		loaders.add(loader);
	}
	
	public void removeClassLoader(ClassLoader loader) {
		loaders.remove(loader);
	}
	
	/**
	 * Returns null for any name not in the table, including multi-dimensional and object array
	 * names.
	 */
	public static final Class getNativeClassForName(String className) {
		return nativeClassMap.get(className);
	}

	public boolean normalMode() {
		return normalMode;
	}

	/**
	 * Same order as loadClass: the cache, currentLoader, every other registered loader, then the
	 * context loader; a null result is returned as is and not cached, so a later call searches
	 * again.
	 */
	public URL getResource(String name, ClassLoader currentLoader) {
		if (resources.containsKey(name)) {
			return resources.get(name);
		}

		URL url = null;
		if (currentLoader != null) {
			if (currentLoader instanceof RepositoryClassLoader) {
				url = ((RepositoryClassLoader) currentLoader).getResourceLocally(name);
			} else {
				url = currentLoader.getResource(name);
			}
		}
		ClassLoader ctxLoader = Thread.currentThread().getContextClassLoader();
		boolean skipCtxLoader = false;
		for (Iterator it = new ArrayList<ClassLoader>(loaders).iterator(); it.hasNext() && url == null;) {
			ClassLoader cl = (ClassLoader) it.next();
			if (currentLoader != cl) {
				if (cl instanceof RepositoryClassLoader) {
					url = ((RepositoryClassLoader) cl).getResourceLocally(name);
				} else {
					url = cl.getResource(name);
				}
			}
			// Unlike the class search, the flag is set whenever the context loader appears in the
			// scanned part of the list, even when it was skipped as currentLoader, so it is not
			// asked a second time below.
			if (cl == ctxLoader) {
				skipCtxLoader = true;
			}
		}
		
		if (!skipCtxLoader && url == null) {
			url = ctxLoader.getResource(name);
		}
		
		if (url != null) {
			resources.put(name, url);
		}
		return url;
	}

}
