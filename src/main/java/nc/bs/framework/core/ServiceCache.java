/*
 * Cache of components keyed by service name, with a blacklist of names and a clear operation.
 */
package nc.bs.framework.core;

public interface ServiceCache {
	void put(String serviceName, Object component);

	Object get(String serviceName);

	void addBlack(String serviceName);

	boolean isBlack(String serviceName);

	void clear();

}
