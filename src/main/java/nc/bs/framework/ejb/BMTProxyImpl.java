/*
 * Runs a method reflectively on the given target object and returns its result.
 */
package nc.bs.framework.ejb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import nc.itf.framework.ejb.BMTProxy;

/**
 * BMTProxy默认实现.
 * 
 */
public class BMTProxyImpl implements BMTProxy {
	public Object delegate(Object ejb, Method m, Object[] paramVals)
			throws Throwable {
		try{
			return m.invoke(ejb, paramVals);
		}catch(InvocationTargetException e){
			// Rethrows the exception the target method itself threw, so callers see its own type
			// rather than InvocationTargetException.
			throw e.getTargetException();
		}
	}
}
