/*
 * Instantiator whose product comes from a method of another component: the factory is looked up by
 * reference on each call, then ValueResolver picks the public method by name and parameters.
 */
package nc.bs.framework.instantiator;

import nc.bs.framework.core.Instantiator;
import nc.bs.framework.core.common.FactoryParameter;
import nc.bs.framework.core.common.RudeRef;
import nc.bs.framework.exception.InstException;
import nc.bs.framework.naming.Context;

/**
 * Looks the factory component up through the context and calls a public method on it.
 */
public class ObjectFactoryInstantiator implements Instantiator {

	private RudeRef factoryRef;

	private String method;

	private FactoryParameter[] params;

	public ObjectFactoryInstantiator(RudeRef factoryRef, String method, FactoryParameter[] params) {
		this.factoryRef = factoryRef;
		this.method = method;
		this.params = params;
	}

	public Object instantiate(Context ctx, String path, Object[] args) throws InstException {
		Object factory = ctx.lookup(factoryRef.getRef());
		// Passing the factory as the target makes ValueResolver accept only non-static methods of
		// that name.
		return ValueResolver.invoke(factory.getClass(), factory, method, params, ctx, path);
	}

}
