package nc.bs.framework.loading;

import java.net.URL;

public interface ClassLoaderRepository {

	/**
	 * This method will load class with the current loader first,
	 * when loading is failed, the method will use the repository in stead,
	 * otherwise throw of ClassNotFoundException.
	 * 
	 * @param className, String
	 * @param currentLoader, ClassLoader
	 * @throws ClassNotFoundException
	 */
	public abstract Class loadClass(String className, ClassLoader currentLoader) throws ClassNotFoundException;

	/**
	 * This method will load class with the repository, skipping the given loader.
	 * @param skipLoader, ClassLoader
	 * @param className, String
	 * @throws ClassNotFoundException
	 */
	public abstract Class loadClassWithout(ClassLoader skipLoader, String className) throws ClassNotFoundException;

	/**
	 * Whether parent first (normal) delegation is used
	 */
	public abstract boolean normalMode();
	
	/**
	 * Registered loaders are what loadClassWithout searches. A discarded loader must be removed,
	 * or it stays reachable.
	 */
	public abstract void addClassLoader(ClassLoader loader);
	public abstract void removeClassLoader(ClassLoader loader);
	
	/**
	 * Resource counterpart of loadClass. No exception is declared, so a miss is reported as null.
	 */
	public abstract URL getResource(String name, ClassLoader currentLoader);
	
}
