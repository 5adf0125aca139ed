/*
 * Instantiator that ignores context, path and arguments and returns the object it was built with,
 * so every call yields that same instance.
 */
package nc.bs.framework.instantiator;

import nc.bs.framework.core.Instantiator;
import nc.bs.framework.naming.Context;

/**
 * Gives the same object every time.
 */
public class ConstantInstantiator implements Instantiator {

	private Object obj;

	public ConstantInstantiator(Object obj) {
		this.obj = obj;
	}

	public Object instantiate(Context ctx, String path, Object[] args) {
		return obj;
	}

}
