/*
 * Stores the ComponentContext passed to setComponentContext so subclasses can read it back; it
 * stays null until that call.
 */
package nc.bs.framework.component;

import nc.bs.framework.core.ComponentContext;

public abstract class AbstractBProcessor implements IBProcessor,
		ContextAwareComponent {

	ComponentContext context;

	/**
	 * @see nc.bs.framework.component.ContextAwareComponent#setComponentContext(nc.bs.framework.core.ComponentContext)
	 */
	public void setComponentContext(ComponentContext context) {
		this.context = context;
	}

	public ComponentContext getComponentContext() {
		return context;
	}

}
