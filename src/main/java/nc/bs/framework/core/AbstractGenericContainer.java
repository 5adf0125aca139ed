package nc.bs.framework.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import nc.bs.framework.component.ServiceComponent;
import nc.bs.framework.exception.ComponentException;
import nc.bs.logging.Log;

/**
 * Base of the containers: metas indexed by name, aliases and exported interface names, typed
 * extensions, life-cycle listeners, and start/stop over the metas in priority order.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class AbstractGenericContainer<T extends Meta> implements GenericContainer<T> {

	protected String name;

	protected ClassLoader loader;

	// start moves this to RUNING, or to STOPPED when a meta fails to start.
	protected State state = State.NOT_INIT;

	/**
	 * Metas in registration order.
	 */
	protected List<T> metas = new CopyOnWriteArrayList<T>();

	/**
	 * Name, alias and exported interface name to meta.
	 */
	protected Map<String, T> metaMaps = new ConcurrentHashMap<String, T>();

	private EnhancerManager enhancerManager = new DefaultEnhancerManager();

	private Map<Class<?>, Object> extensions = new ConcurrentHashMap<Class<?>, Object>();

	// Copy-on-write, so a listener may add or remove listeners while fireAfterStart or stop
	// iterates.
	private List<LifycycleListener> listeners = new CopyOnWriteArrayList<LifycycleListener>();

	private Log logger;

	protected AbstractGenericContainer() {
	}

	public AbstractGenericContainer(String name, ClassLoader loader) {
		this.name = name;
		this.loader = loader;
	}

	public String getName() {
		return name;
	}

	public ClassLoader getClassLoader() {
		return loader;
	}

	/**
	 * The name and aliases must not be another meta's name or alias; an exported interface name
	 * is indexed while no other meta holds it. An active meta registered into a running container is started.
	 */
	public void register(T meta) throws ComponentException {
		// Only a meta built with this container as its container is accepted.
		if (!isHost(meta))
			throw new ComponentException(meta.getName(), "is not made for container: " + getName());
		// The clash check and the puts run under one lock so two registrations cannot take the
		// same key; getMeta reads without it.
		synchronized (metaMaps) {
			List<String> keys = new ArrayList<String>();
			keys.add(meta.getName());
			Collections.addAll(keys, meta.getAlias());
			for (String key : keys) {
				T old = metaMaps.get(key);
				// A key held by another meta only as an exported interface name may be taken over;
				// only a clash with its name or alias fails. Registering the same meta again
				// passes.
				if (old != null && old != meta && (key.equals(old.getName()) || Arrays.asList(old.getAlias()).contains(key)))
					throw new ComponentException(meta.getName(), key + " already registered in container: " + getName());
			}
			// Every key is checked before any is put, so a clash leaves the index unchanged.
			for (String key : keys)
				metaMaps.put(key, meta);
			indexInterfaces(meta);
			metas.add(meta);
		}
		// Started outside the lock; if starting fails, the meta stays registered.
		if (state == State.RUNING)
			startMeta(meta);
	}

	public T deregister(String name) throws ComponentException {
		synchronized (metaMaps) {
			T meta = metaMaps.get(name);
			if (meta != null) {
				metas.remove(meta);
				// Drops every key pointing at this meta: name, aliases and interface names.
				metaMaps.values().removeAll(Collections.singleton(meta));
				// Re-indexing passes an interface the removed meta held to the next meta, in
				// registration order, that exports it.
				for (T m : metas)
					indexInterfaces(m);
			}
			return meta;
		}
	}

	private void indexInterfaces(T meta) {
		for (Class<?> itf : meta.getInterfaces()) {
			// First come wins: a meta registered earlier keeps the interface key.
			if (!metaMaps.containsKey(itf.getName()))
				metaMaps.put(itf.getName(), meta);
		}
	}

	public T getMeta(String name) throws ComponentException {
		return metaMaps.get(name);
	}

	public boolean contains(String name) {
		return metaMaps.containsKey(name);
	}

	public boolean isHost(T meta) {
		return meta.getContainer() == this;
	}

	public EnhancerManager getEnhancerManager() {
		return enhancerManager;
	}

	public void setEnhancerManager(EnhancerManager enhancerManager) {
		this.enhancerManager = enhancerManager;
	}

	public <P> P getExtension(Class<P> extensionType) {
		return (P) extensions.get(extensionType);
	}

	public <P> void setExtension(P extension, Class<P> extensionType) {
		// A null extension clears the entry for that type.
		if (extension == null)
			extensions.remove(extensionType);
		else
			extensions.put(extensionType, extension);
	}

	public State getState() {
		return state;
	}

	public Log getLogger() {
		if (logger == null)
			logger = Log.getInstance(getClass());
		return logger;
	}

	public void addLifecycleListener(LifycycleListener listener) {
		listeners.add(listener);
	}

	public void removeLifecycleListener(LifycycleListener listener) {
		listeners.remove(listener);
	}

	public void fireAfterStart() {
		for (LifycycleListener l : listeners)
			l.afterStart(this);
	}

	/**
	 * Runs each meta's processAtStart, then builds the active components and starts the service
	 * components among them, lowest priority value first.
	 */
	public void start() throws Exception {
		// If a meta fails, the metas started before it are left running and the state becomes
		// STOPPED.
		state = State.STARTING;
		try {
			for (T meta : sortedMetas())
				startMeta(meta);
		} catch (Exception e) {
			state = State.STOPPED;
			throw e;
		}
		state = State.RUNING;
	}

	/**
	 * Calls beforeStop on the listeners, stops the service components in reverse order, runs
	 * processAtStop, then afterInternalStop. Failures are logged and the rest still stops.
	 */
	public void stop() throws Exception {
		// Listeners run before the state changes, while the container still reports RUNING.
		for (LifycycleListener l : listeners)
			l.beforeStop(this);
		state = State.STOPPING;
		List<T> list = sortedMetas();
		Collections.reverse(list);
		for (T meta : list) {
			try {
				// Only active singletons are stopped; for them instantiate returns the kept
				// instance.
				if (meta.isActive() && meta.isSingleton()) {
					Object o = meta.getInstantiator().instantiate(getContext(), meta.getName(), null);
					if (o instanceof ServiceComponent)
						((ServiceComponent) o).stop();
				}
			} catch (Throwable thr) {
				getLogger().error(String.format("stop component: %s at container: %s error", meta.getName(), getName()), thr);
			}
			// processAtStop runs even when stopping the component failed.
			for (ExtensionProcessor p : meta.getExtensionProcessors()) {
				try {
					p.processAtStop(this, meta);
				} catch (Throwable thr) {
					getLogger().error(String.format("processAtStop of component: %s at container: %s error", meta.getName(), getName()), thr);
				}
			}
		}
		afterInternalStop();
		state = State.STOPPED;
	}

	protected void startMeta(T meta) throws ComponentException {
		// processAtStart runs for every meta, active or not, before the component is built.
		for (ExtensionProcessor p : meta.getExtensionProcessors())
			p.processAtStart(this, meta);
		if (meta.isActive()) {
			Object o = meta.getInstantiator().instantiate(getContext(), meta.getName(), null);
			// The isStarted check keeps a component that is already started from being started
			// twice.
			if (o instanceof ServiceComponent && !((ServiceComponent) o).isStarted()) {
				try {
					((ServiceComponent) o).start();
				} catch (ComponentException e) {
					// A ComponentException passes through; any other failure is wrapped with the
					// meta's name.
					throw e;
				} catch (Exception e) {
					throw new ComponentException(meta.getName(), "start error", e);
				}
			}
		}
	}

	/**
	 * Called at the end of stop(); does nothing here.
	 */
	protected void afterInternalStop() {
	}

	private List<T> sortedMetas() {
		// Sorting a copy leaves metas in registration order. Priorities A=5, B=1, C=5 start as B,
		// A, C and stop as C, A, B.
		List<T> list = new ArrayList<T>(metas);
		Collections.sort(list, new Comparator<T>() {
			public int compare(T a, T b) {
				return a.getPriority() < b.getPriority() ? -1 : a.getPriority() == b.getPriority() ? 0 : 1;
			}
		});
		return list;
	}

}
