/*
 * Declares keyed acquire, returning a boolean, and keyed release.
 */
package nc.bs.framework.core.service;

public interface IDistributedSemaphore {
	boolean acquire(String key);
	void release(String key);
}
