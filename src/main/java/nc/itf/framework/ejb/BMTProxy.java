package nc.itf.framework.ejb;

import java.lang.reflect.Method;

/**
 * Calls a service method inside a bean-managed transaction bean.
 */
public interface BMTProxy {

	/**
	 * Declared to throw Throwable so an implementation can pass on whatever the service method
	 * throws.
	 */
	Object delegate(Object ejb, Method m, Object[] paramVals) throws Throwable;
}
