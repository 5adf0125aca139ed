/*
 * Lets a component receive its ComponentContext, typed by the container kind T, through a single
 * setter.
 */
package nc.bs.framework.component;

import nc.bs.framework.core.ComponentContext;
import nc.bs.framework.core.GenericContainer;

/**
 * 支持组件上下文(ComponentContext)的组件.<br>
 */
public interface ContextAwareComponent<T extends GenericContainer<?>> {

	void setComponentContext(ComponentContext<T> context);
}
