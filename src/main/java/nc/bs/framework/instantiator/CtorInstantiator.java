package nc.bs.framework.instantiator;

import nc.bs.framework.core.Instantiator;
import nc.bs.framework.core.common.FactoryParameter;
import nc.bs.framework.exception.InstException;
import nc.bs.framework.naming.Context;

/**
 * Creates the class through the constructor whose parameters take the given values (none when
 * params is null).
 */
public class CtorInstantiator<T> implements Instantiator {

	private Class<T> impl;

	private FactoryParameter[] params;

	/**
	 * A null params means the no-argument constructor; non-public constructors count too.
	 */
	public CtorInstantiator(Class<T> impl, FactoryParameter[] params) {
		this.impl = impl;
		this.params = params;
	}

	/**
	 * args is ignored; InstException when no constructor matches or when it throws.
	 */
	public Object instantiate(Context ctx, String path, Object[] args) throws InstException {
		return ValueResolver.construct(impl, params, ctx, path);
	}

}
