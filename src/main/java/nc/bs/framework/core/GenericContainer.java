package nc.bs.framework.core;

import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.naming.Context;
import nc.bs.logging.Log;

/**
 * A named registry of metas, indexed by name and alias, with a class loader, a naming context
 * whose lookup gives finished components, an enhancer manager, typed extensions and a life cycle.
 */
public interface GenericContainer<T extends Meta> extends LifeCycle {

	String getName();

	ClassLoader getClassLoader();

	/**
	 * Context whose lookup(name) gives the finished component.
	 */
	Context getContext();

	/**
	 * A meta's name and aliases must not be another meta's name or alias.
	 */
	void register(T meta) throws ComponentException;

	/**
	 * The meta found under that name, alias or interface name and removed, or null.
	 */
	T deregister(String name) throws ComponentException;

	/**
	 * The meta registered under this name or alias, or null.
	 */
	T getMeta(String name) throws ComponentException;

	/**
	 * An array, so changing it does not change the registry.
	 */
	T[] getMetas();

	boolean contains(String name);

	/**
	 * True when the meta was made for this container.
	 */
	boolean isHost(T meta);

	LightBuilder newBuilder();

	EnhancerManager getEnhancerManager();

	void setEnhancerManager(EnhancerManager enhancerManager);

	<P> P getExtension(Class<P> extensionType);

	<P> void setExtension(P extension, Class<P> extensionType);

	State getState();

	Log getLogger();

	/**
	 * Calls afterStart on every life-cycle listener.
	 */
	void fireAfterStart();

}
