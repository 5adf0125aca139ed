/*
 * Dynamic-proxy handler that sends every call on the proxy, with its method and arguments, to a
 * BMTProxy together with the wrapped target object.
 */
package nc.bs.framework.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import nc.itf.framework.ejb.BMTProxy;

public class BMTEJBServiceHandler implements InvocationHandler {
	private BMTProxy bmtProxy;
	private Object wrapped;

	public BMTEJBServiceHandler(BMTProxy proxy, Object wrapped) {
		bmtProxy = proxy;
		this.wrapped = wrapped;
	}

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// The proxy instance itself is not passed on; only wrapped is handed to the BMTProxy.
		return bmtProxy.delegate(wrapped, method, args);
	}
}
