package nc.bs.framework.server;

import nc.bs.framework.core.ComponentMeta;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.ComponentNotFoundException;
import nc.bs.framework.naming.Context;

/**
 * A naming context over component metas: lookup gives the finished component, built in the
 * context of the container that holds it.
 */
public abstract class AbstractContext implements Context {

	/** The meta found under that name, or null. */
	protected abstract ComponentMeta findMeta(String name);

	public Object lookup(String name) throws ComponentException {
		ComponentMeta meta = findMeta(name);
		if (meta == null)
			throw new ComponentNotFoundException(name, "component not found");
		// Built in the context of the container that owns the meta, not the one looked up in. A
		// public component from another module thus resolves its dependencies in its own module.
		return meta.getInstantiator().instantiate(meta.getContainer().getContext(), meta.getName(), null);
	}
}
