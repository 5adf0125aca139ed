/*
 * Declares one sync call that returns a long value.
 */
package nc.bs.framework.core.service;

public interface ITimeSync {
	long sync();
}
