/*
 * Instantiator that calls a public static method of a fixed factory class, resolving the
 * parameters against the context on each call.
 */
package nc.bs.framework.instantiator;

import nc.bs.framework.core.Instantiator;
import nc.bs.framework.core.common.FactoryParameter;
import nc.bs.framework.exception.InstException;
import nc.bs.framework.naming.Context;

/**
 * Calls a public static method of a factory class.
 */
public class StaticFactoryInstantiator implements Instantiator {

	private Class<?> factoryClass;

	private String method;

	private FactoryParameter[] params;

	public StaticFactoryInstantiator(Class<?> factoryClass, String method, FactoryParameter[] params) {
		this.factoryClass = factoryClass;
		this.method = method;
		this.params = params;
	}

	public Object instantiate(Context ctx, String path, Object[] args) throws InstException {
		// A null target makes ValueResolver consider only static methods named method.
		return ValueResolver.invoke(factoryClass, null, method, params, ctx, path);
	}

}
