package nc.itf.framework.ejb;

import java.lang.reflect.Method;

/**
 * Calls a service method inside a container-managed transaction bean, in the caller's
 * transaction or in a new one.
 */
public interface CMTProxy {

	Object delegate(Object ejb, Method m, Object[] paramVals) throws Throwable;

	/**
	 * Runs the call in a new transaction rather than the caller's.
	 */
	Object delegate_RequiresNew(Object ejb, Method m, Object[] paramVals) throws Throwable;
}
