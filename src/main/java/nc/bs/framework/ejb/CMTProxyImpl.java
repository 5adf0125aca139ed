/*
 * Runs a method reflectively on the given target object; delegate and delegate_RequiresNew both do
 * exactly the same plain call and unwrap the target's exception.
 */
package nc.bs.framework.ejb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import nc.itf.framework.ejb.CMTProxy;

/**
 * CMTProxy默认实现.
 * 
 */
public class CMTProxyImpl implements CMTProxy {
	public Object delegate(Object ejb, Method m, Object[] paramVals)
			throws Throwable {
		try{
			return m.invoke(ejb, paramVals);
		}catch(InvocationTargetException e){
			// Rethrows the target method's own exception instead of the reflection wrapper.
			throw e.getTargetException();
		}
	}

	public Object delegate_RequiresNew(Object ejb, Method m, Object[] paramVals)
			throws Throwable {
		try{
			return m.invoke(ejb, paramVals);
		}catch(InvocationTargetException e){
			throw e.getTargetException();
		}
	}
}
