package nc.bs.framework.core;

import nc.bs.framework.exception.ComponentException;

/**
 * What a ContextAwareComponent is given: its container and its name; lookups go through the
 * container's context.
 */
public class ComponentContext<T extends GenericContainer<?>> {

	private T container;

	private String componentName;

	public ComponentContext(T container, String componentName) {
		// AbstractMeta.create builds one of these for every instance it creates.
		this.container = container;
		this.componentName = componentName;
	}

	public T getContainer() {
		return container;
	}

	public String getComponentName() {
		return componentName;
	}

	public Object lookup(String name) throws ComponentException {
		// Resolved through the container's naming context at call time, so it returns the finished
		// component.
		return container.getContext().lookup(name);
	}

}
