package nc.bs.framework.loading;

import java.net.URL;

/**
 * RepositoryClassLoader, 
 * BusinessServerClassLoader and ModuleClassLoader implement this interface.
 */
public interface RepositoryClassLoader {

	/**
	 * loadClassLocally
	 * @param name, String
	 * @param resolve, boolean
	 * @throws ClassNotFoundException
	 */
	public abstract Class loadClassLocally(String name, boolean resolve)
		throws ClassNotFoundException;

	/**
	 * getResourceLocally
	 * @param name, String
	 */
	public abstract URL getResourceLocally(String name);

	/**
	 * destroy
	 */
	public abstract void destroy();
	
}
