/*
 * Proxy handler that passes each call, together with its fixed target object and service name, to
 * the static AbstractEJBServiceHandler.invoke.
 */
package nc.bs.framework.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class FinalEJBServiceHandler implements InvocationHandler {
	private Object ejb;

	private String name;

	public FinalEJBServiceHandler(String name, Object ejb) {
		this.ejb = ejb;
		this.name = name;
	}

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		return AbstractEJBServiceHandler.invoke(proxy,ejb,name,method,args);
	}

}
