/*
 * A URL class loader that registers itself with a shared repository when built and, when that
 * repository is not in normal mode, sends class and resource lookups through the repository before
 * its own URLs. loadClassLocally and getResourceLocally expose the plain URLClassLoader behaviour,
 * which the repository calls so that a lookup does not loop back into it. destroy removes the
 * loader from the repository's list.
 */
package nc.bs.framework.loading;

import java.net.URL;
import java.net.URLClassLoader;

public class BasicRepositoryClassLoader extends URLClassLoader 
	implements RepositoryClassLoader {

	public static final URL[] EMPTY_URL_ARRAY = new URL[0];
	
	ClassLoaderRepository repo = null;
	
	public BasicRepositoryClassLoader(
		URL[] urls,
		ClassLoader parent,
		ClassLoaderRepository repository) {
		super(urls, parent);
		
		repo = repository;
		// Registration happens here, so every instance joins the repository's search list until
		// destroy is called.
		repo.addClassLoader(this);
	}
	
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		return super.loadClass(name);
	}
	
	/**
	 * In normal mode this is plain parent-first URLClassLoader delegation; otherwise the
	 * repository is asked first, with this loader passed as the current one, and the local lookup
	 * is the last resort.
	 */
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (repo.normalMode()) {
			return super.loadClass(name, resolve);
		}
		
		Class clazz = null;
		if (repo != null) {
			try {
				clazz = repo.loadClass(name, this);
				if (resolve) {
					resolveClass(clazz);
				}
			} catch (ClassNotFoundException exp) { // ignore the exception
			}
		}
		
		if (clazz != null) {
			return clazz;
		} 
		
		try {
			// Swallowing ClassNotFoundException here lets the code below throw one whose message
			// names the class.
			clazz = loadClassLocally(name, resolve);	
		} catch (ClassNotFoundException exp) { // ignore the exception
		}
		
		if (clazz == null) {	
			throw new ClassNotFoundException("Can't find the class: " + name);
		}
		
		return clazz;
	}

	protected void addURL(URL url) {
		super.addURL(url);
	}
	
	public void addURLs(URL[] urls) {
		for (int i = 0; i < urls.length; i++) {
			addURL(urls[i]);	
		}
	}
	
	public Class loadClassLocally(String name, boolean resolve) throws ClassNotFoundException {
		return super.loadClass(name, resolve);
	}
	
	/**
	 * Resource lookups follow the same mode switch as class loading and fall back to the local
	 * lookup when the repository returns null.
	 */
	public URL getResource(String name) {
		if (repo.normalMode()) {
			return super.getResource(name);
		}
		
		URL url = null;
		if (repo != null) {
			url = repo.getResource(name, this);
		}
		
		if (url != null) {
			return url;
		} else {
			url = getResourceLocally(name);
		}
		
		return url;
	}
	
	public URL getResourceLocally(String name) {
		return super.getResource(name);
	}
	
	/**
	 * Only unregisters from the repository; the loader itself can still load classes afterward.
	 */
	public void destroy() {
		repo.removeClassLoader(this);
	}

}
