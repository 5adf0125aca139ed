/*
 * Holds LightMeta entries on top of AbstractGenericContainer, may have a parent container, and
 * starts in the INITED state. newBuilder returns builders that register metas into it. Its naming
 * Context resolves a name from this container's metas first, then the parent's, and otherwise
 * through NCLocator configured with the properties set by setProperty.
 */
package nc.bs.framework.light;

import java.util.Properties;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.AbstractGenericContainer;
import nc.bs.framework.core.LightBuilder;
import nc.bs.framework.core.LightContainer;
import nc.bs.framework.core.LightMeta;
import nc.bs.framework.core.State;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.naming.Context;

@SuppressWarnings({"unchecked", "rawtypes"})
public class LightContainerImpl extends AbstractGenericContainer<LightMeta> implements LightContainer{

	private Context ctx;

	private Properties props;

	private LightContainer parent;

    public LightContainerImpl(LightContainer parent, String name, ClassLoader loader) {
        super(name, loader);
        state = State.INITED;
        props = new Properties();
        this.parent = parent;
    }

    public LightContainerImpl( String name, ClassLoader loader) {
        this(null, name, loader);
    }

	public boolean contains(String name) {
		return metaMaps.containsKey(name);
	}

	public LightBuilder newBuilder() {
		return new LightBuilderImpl(this);
	}

	public LightMeta[] getMetas() {
		return metas.toArray(new LightMeta[metas.size()]);
	}

	public Context getContext() {
		// Created on first call and then reused.
		if (ctx == null) {
			ctx = new Context() {

				public Object lookup(String name) throws ComponentException {
					LightMeta lcm = getMeta(name);
					// The parent is consulted only through its getMeta, and only when this
					// container has no meta for the name.
					if (lcm == null && getParent() != null) lcm = getParent().getMeta(name);
					if (lcm != null) {
						return lcm.getInstantiator().instantiate(getContext(), lcm.getName(), null);
					} else {
						// props is read at lookup time, so setProperty calls made after getContext
						// still take effect.
						return NCLocator.getInstance(props).lookup(name);
					}
				}
			};
		}
		return ctx;
	}

	public void setProperty(String name, String value) {
		props.setProperty(name, value);
	}

    @Override
    public LightContainer getParent() {
        return parent;
    }
}
