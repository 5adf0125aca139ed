/*
 * Stores the context passed to setComponentContext so subclasses can read it through
 * getComponentContext; it stays null until the setter has run.
 */
package nc.bs.framework.component;

import nc.bs.framework.core.ComponentContext;
import nc.bs.framework.core.GenericContainer;

/**
 * Keeps the ComponentContext the container hands over.
 */
public abstract class AbstractContextAwareComponent<T extends GenericContainer<?>> implements ContextAwareComponent<T> {

	private ComponentContext<T> context;

	public void setComponentContext(ComponentContext<T> context) {
		this.context = context;
	}

	public ComponentContext<T> getComponentContext() {
		return context;
	}

}
