/*
 * Describes one component and builds it on demand through the instantiator field, which sends
 * every call to getComponent. getComponent returns a stored instance when there is one, calls
 * create afresh for a non-singleton, and for a singleton guards the single build with this
 * object's lock and componentState. create runs the raw instantiator, applies each property holder
 * through ValueResolver, attaches a ComponentContext, runs the enhancers and unwraps factory
 * components. A property whose value is still being built is set later by a callback, which the
 * Placeholder fires once the singleton is stored.
 */
package nc.bs.framework.core;

import java.util.ArrayList;
import java.util.List;

import nc.bs.framework.component.ContextAwareComponent;
import nc.bs.framework.component.FactoryComponent;
import nc.bs.framework.component.SingletonFactoryComponent;
import nc.bs.framework.core.common.PropertyHolder;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.InstException;
import nc.bs.framework.exception.InvalidException;
import nc.bs.framework.instantiator.ValueResolver;
import nc.bs.framework.naming.Context;

/**
 * Meta base: name, aliases, exported interfaces, scope, activity, priority, the raw instantiator,
 * property holders, extension processors and an enhancer manager. getInstantiator() gives the
 * finished component: raw instance, properties, component context, pre- then post-enhancers,
 * factory components unwrapped, singletons kept. A singleton looked up while it is being built
 * gives a Resolvable placeholder that is told the component once it is ready.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class AbstractMeta implements Meta {

	private GenericContainer<?> container;

	private String name;

	private List<String> alias = new ArrayList<String>(2);

	private List<Class<?>> interfaces = new ArrayList<Class<?>>(2);

	private boolean singleton = true;

	private boolean active;

	private int priority = DEF_PRI;

	private Instantiator rawInstantiator;

	private List<PropertyHolder> propertyHolders = new ArrayList<PropertyHolder>(2);

	private List<ExtensionProcessor> processors = new ArrayList<ExtensionProcessor>(1);

	private EnhancerManager enhancerManager = new DefaultEnhancerManager();

	// Volatile so that getComponent's first, unlocked read sees an instance stored by another
	// thread without taking the lock.
	private volatile Object instance;

	// Goes from UNKNOWN to CONSTRUCTING during a singleton build, then to READY or ERROR; only
	// CONSTRUCTING is tested, so after ERROR the next call builds again.
	private ComponentState componentState = ComponentState.UNKNOWN;

	// Non-null only while a singleton is being built; callers arriving during the build receive it
	// instead of starting a second build.
	private Placeholder placeholder;

	private final Instantiator instantiator = new Instantiator() {
		public Object instantiate(Context ctx, String path, Object[] args) throws InstException {
			return getComponent(ctx, path, args);
		}
	};

	public AbstractMeta(GenericContainer<?> container) {
		this.container = container;
	}

	public GenericContainer<?> getContainer() {
		return container;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getAlias() {
		return alias.toArray(new String[alias.size()]);
	}

	public void addAlia(String a) {
		if (!alias.contains(a))
			alias.add(a);
	}

	public Class<?>[] getInterfaces() {
		return interfaces.toArray(new Class<?>[interfaces.size()]);
	}

	public void addInterface(Class<?> itf) {
		if (!interfaces.contains(itf))
			interfaces.add(itf);
	}

	public boolean isSingleton() {
		return singleton;
	}

	public void setSingleton(boolean singleton) {
		this.singleton = singleton;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setRawInstantiator(Instantiator rawInstantiator) {
		this.rawInstantiator = rawInstantiator;
	}

	public void addPropertyHolder(PropertyHolder holder) {
		propertyHolders.add(holder);
	}

	public ExtensionProcessor[] getExtensionProcessors() {
		return processors.toArray(new ExtensionProcessor[processors.size()]);
	}

	public void addExtensionProcessor(ExtensionProcessor processor) {
		processors.add(processor);
	}

	public EnhancerManager getEnhancerManager() {
		return enhancerManager;
	}

	public void setEnhancerManager(EnhancerManager emanager) {
		this.enhancerManager = emanager;
	}

	public boolean needContainerEnhance() {
		return true;
	}

	/**
	 * A meta needs a raw instantiator and a name; a missing name is taken from the first
	 * interface, else the first alias.
	 */
	public void validate() throws InvalidException {
		// Example: with no name, interfaces [a.b.IFoo] and aliases [foo], the name becomes
		// a.b.IFoo; with aliases alone it becomes the first alias.
		if (name == null) {
			if (!interfaces.isEmpty())
				name = interfaces.get(0).getName();
			else if (!alias.isEmpty())
				name = alias.get(0);
			else
				throw new InvalidException("component has no name, interface or alias");
		}
		if (rawInstantiator == null)
			throw new InvalidException(name, "no implementation or factory");
	}

	public Instantiator getInstantiator() throws ComponentException {
		return instantiator;
	}

	private Object getComponent(Context ctx, String path, Object[] args) {
		// Also covers a non-singleton meta whose raw object is a SingletonFactoryComponent,
		// because create stores that product in instance.
		Object obj = instance;
		if (obj != null)
			return obj;
		if (!singleton)
			return create(ctx, path, args);
		Placeholder ph;
		synchronized (this) {
			// Checked again under the lock because another thread may have finished the build
			// after the unlocked read.
			if (instance != null)
				return instance;
			// For a cycle in which A's property refers to B and B's property refers back to A, B
			// receives this Resolvable for A and gets its property set once A is ready.
			if (componentState == ComponentState.CONSTRUCTING)
				return placeholder;
			componentState = ComponentState.CONSTRUCTING;
			ph = placeholder = new Placeholder();
		}
		// create runs outside the lock, so a concurrent caller does not wait and receives the
		// placeholder instead.
		try {
			obj = create(ctx, path, args);
		} catch (RuntimeException e) {
			synchronized (this) {
				componentState = ComponentState.ERROR;
				placeholder = null;
			}
			throw e;
		}
		// instance is set before the callbacks are notified, because Placeholder reads the
		// enclosing meta's instance field.
		synchronized (this) {
			instance = obj;
			componentState = ComponentState.READY;
			placeholder = null;
		}
		// Uses the local copy because the placeholder field has just been cleared.
		ph.notifyResolvares();
		return obj;
	}

	private Object create(Context ctx, String path, Object[] args) {
		try {
			Object obj = rawInstantiator.instantiate(ctx, path, args);
			for (PropertyHolder h : propertyHolders)
				injectProperty(ctx, obj, h);
			if (obj instanceof ContextAwareComponent)
				((ContextAwareComponent) obj).setComponentContext(new ComponentContext(container, getName()));
			// Enhancer order is meta pre-enhancers, container pre-enhancers, meta post-enhancers,
			// then container post-enhancers.
			EnhancerManager cem = needContainerEnhance() ? container.getEnhancerManager() : null;
			obj = enhance(enhancerManager.getPreEnhancers(), obj);
			if (cem != null)
				obj = enhance(cem.getPreEnhancers(), obj);
			obj = enhance(enhancerManager.getPostEnhancers(), obj);
			if (cem != null)
				obj = enhance(cem.getPostEnhancers(), obj);
			// Unwrapping comes after enhancement, so the enhancers see the factory, not its
			// product.
			if (obj instanceof FactoryComponent) {
				boolean keep = obj instanceof SingletonFactoryComponent;
				obj = ((FactoryComponent) obj).getComponent();
				if (keep)
					instance = obj;
			}
			return obj;
		} catch (ComponentException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, including a runtime exception from the raw instantiator or an
			// enhancer, is wrapped with this meta's name.
			throw new InstException(getName(), "create component error", e);
		}
	}

	private Object enhance(Enhancer[] es, Object obj) {
		for (Enhancer e : es) {
			// An enhancer that does not accept the current object is skipped; each accepted result
			// becomes the next enhancer's input.
			if (e.accept(this, obj))
				obj = e.enhance(this, obj);
		}
		return obj;
	}

	/**
	 * A reference to a component still being built is set once that component is ready.
	 */
	private void injectProperty(Context ctx, final Object obj, final PropertyHolder h) {
		Object v = ValueResolver.resolve(ctx, h.getValue());
		// A Resolvable value, such as the placeholder of a singleton still being built, defers the
		// setter to a callback that receives the finished component.
		if (v instanceof Resolvable) {
			((Resolvable) v).addResolvare(new Resolvare() {
				public void resolved(Object component) throws ComponentException {
					ValueResolver.setProperty(obj, h.getName(), component, getName());
				}
			});
		} else {
			ValueResolver.setProperty(obj, h.getName(), v, getName());
		}
	}

	private class Placeholder extends AbstractResolvable {
		protected void notifyResolvares() throws ComponentException {
			for (Resolvare r : getResolvers())
				r.resolved(instance);
		}
	}

}
