package nc.bs.framework.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Proxy handler that hands each call of a service interface to the bean behind the service
 * named name: the bean is fetched per call and released afterwards.
 */
public abstract class AbstractEJBServiceHandler implements InvocationHandler {

	protected String name;

	public AbstractEJBServiceHandler(String name) {
		this.name = name;
	}

	protected abstract Object getBServiceEJB() throws Throwable;

	protected abstract void removeBServiceEJB(Object bsEJB) throws Throwable;

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// If fetching the bean fails, nothing is released.
		Object ejb = getBServiceEJB();
		try {
			return invoke(proxy, ejb, name, method, args);
		} finally {
			// Runs even when the call throws; an exception thrown here replaces the call's own
			// result or exception.
			removeBServiceEJB(ejb);
		}
	}

	/**
	 * Calls the method of the same name and parameter types on ejb, throwing the target's own
	 * exception.
	 */
	public static Object invoke(Object proxy, Object ejb, String name, Method method, Object[] args)
			throws Throwable {
		// Looked up among the public methods of the bean's runtime class; a missing one throws
		// NoSuchMethodException.
		Method m = ejb.getClass().getMethod(method.getName(), method.getParameterTypes());
		try {
			return m.invoke(ejb, args);
		} catch (InvocationTargetException e) {
			// Unwrapped so the caller sees the bean's exception, not the reflection wrapper.
			throw e.getTargetException();
		}
	}
}
