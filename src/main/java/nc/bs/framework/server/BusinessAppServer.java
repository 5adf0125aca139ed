package nc.bs.framework.server;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import nc.bs.framework.common.ComponentMetaVO;
import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.core.ComponentMeta;
import nc.bs.framework.core.Container;
import nc.bs.framework.core.Deployer;
import nc.bs.framework.core.JmxService;
import nc.bs.framework.core.JndiContext;
import nc.bs.framework.core.LifycycleListener;
import nc.bs.framework.core.Mode;
import nc.bs.framework.core.Monitor;
import nc.bs.framework.core.Server;
import nc.bs.framework.core.ServiceCache;
import nc.bs.framework.core.State;
import nc.bs.framework.core.common.FactoryParameter;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.ComponentNotFoundException;
import nc.bs.framework.exception.FrameworkRuntimeException;
import nc.bs.framework.instantiator.CtorInstantiator;
import nc.bs.framework.loading.BasicClassLoaderRepository;
import nc.bs.framework.loading.BusinessServerClassLoader;
import nc.bs.framework.loading.ClassLoaderRepository;
import nc.bs.framework.naming.Context;
import nc.bs.framework.naming.ListableContext;
import nc.bs.framework.server.deploy.ModuleDeployer;
import nc.bs.framework.server.deploy.ModulesMonitor;
import nc.bs.framework.server.util.ConfigurationUtil;
import nc.bs.framework.server.util.MiscUtil;
import nc.bs.framework.server.util.ServerConstants;
import nc.bs.logging.Log;
import nc.vo.jcom.io.IOUtil;

/**
 * The business application server: init reads the NC home (nc.server.location) and builds the
 * class loaders and the core container BizAppServer from the BizAppServer.xml descriptor beside
 * this class; start starts the core container and deploys and starts every module under
 * modules/; stop stops and undeploys them and brings the server back to NOT_INIT, so it can be
 * inited again.
 */
public class BusinessAppServer implements Server {

	/** The name of the core container that holds the framework's own components. */
	public static final String CORE_CONTAINER = "BizAppServer";

	private static final String CORE_DESCRIPTOR = "BizAppServer.xml";

	private static final BusinessAppServer instance = new BusinessAppServer();

	private static final Log log = Log.getInstance(BusinessAppServer.class);

	/**
	 * Volatile because getState reads it without the lock. Moves NOT_INIT, INITED, STARTING,
	 * RUNING, STOPPING, then back to NOT_INIT.
	 */
	private volatile State state = State.NOT_INIT;

	private Mode mode;

	private Configuration configuration;

	private BasicClassLoaderRepository repo;

	private BusinessServerClassLoader loader;

	/**
	 * Null after stop; RemoteContext and removeContainer check for that.
	 */
	private volatile PublicMetaRepo pubRepo;

	private ModuleDeployer deployer;

	private ModulesMonitor monitor;

	private CoreContainer core;

	/**
	 * Both maps are guarded by the containers lock and kept in step by addContainer and
	 * removeContainer.
	 */
	private final Map<String, Container> containers = new LinkedHashMap<String, Container>();

	private final Map<URL, Container> urlContainers = new LinkedHashMap<URL, Container>();

	/**
	 * Copy-on-write, so listeners can be added or removed while start or stop walks the list.
	 */
	private final List<LifycycleListener> listeners = new CopyOnWriteArrayList<LifycycleListener>();

	private final RemoteContext remoteContext = new RemoteContext();

	private ShutdownThread shutdownHook;

	private BusinessAppServer() {
	}

	public static BusinessAppServer getInstance() {
		return instance;
	}

	/**
	 * Reads nc.server.location (default "./") and nc.server.mode; fails unless the server is
	 * NOT_INIT.
	 */
	public synchronized void init(Properties props) {
		if (state != State.NOT_INIT)
			throw new FrameworkRuntimeException("BusinessAppServer is already inited, state: " + state);
		RuntimeEnv env = RuntimeEnv.getInstance();
		// The raw location goes in first because getCanonicalNCHome reads it; the canonical form
		// then replaces it.
		env.setProperty(RuntimeEnv.SERVER_LOCATION, props.getProperty(RuntimeEnv.SERVER_LOCATION, "./"));
		String ncHome = env.getCanonicalNCHome();
		env.setProperty(RuntimeEnv.SERVER_LOCATION, ncHome);
		System.setProperty("nc.home", ncHome);
		env.setRunningInServer(true);
		mode = Mode.toMode(props.getProperty("nc.server.mode"));
		configuration = ConfigurationUtil.getConfiguration(ncHome);
		ServerConfiguration.setServerConfiguration(new ServerConfiguration(configuration));

		File modulesDir = new File(ncHome, "modules");
		// The same set goes to both the public class path and the ModulesMonitor.
		Set<String> excludes = new HashSet<String>();
		repo = new BasicClassLoaderRepository();
		loader = new BusinessServerClassLoader(publicURLs(modulesDir, excludes), BusinessAppServer.class
				.getClassLoader(), repo);
		env.setBizClassLoader(loader);
		// Must exist before the CoreContainer is built, because its constructor takes this field's
		// value.
		pubRepo = new PublicMetaRepo();
		deployer = new ModuleDeployer(this);
		core = new CoreContainer();
		// The descriptor sits in this class's package. The stream is closed whether or not deploy
		// fails.
		InputStream in = BusinessAppServer.class.getResourceAsStream(CORE_DESCRIPTOR);
		try {
			deployer.deploy(CORE_CONTAINER, core, in);
		} finally {
			IOUtil.close(in);
		}
		monitor = new ModulesMonitor(this, deployer, modulesDir, excludes);
		// stop leaves the hook in place, so a second init after stop does not add another.
		if (shutdownHook == null) {
			shutdownHook = new ShutdownThread(this);
			Runtime.getRuntime().addShutdownHook(shutdownHook);
		}
		state = State.INITED;
		log.info(String.format("BusinessAppServer inited at %s, mode: %s", ncHome, mode));
	}

	/**
	 * In the repository's normal mode the module loaders leave the public part of a module (its
	 * root and extension/) to the server loader, so it gets those of every module found at init.
	 */
	private URL[] publicURLs(File modulesDir, Set<String> excludes) {
		List<URL> urls = new ArrayList<URL>();
		// Otherwise the server loader gets no module URLs and the array is empty.
		if (repo.normalMode() && modulesDir.isDirectory()) {
			List<File> dirs = new ArrayList<File>();
			MiscUtil.computeModuleDirs(modulesDir, dirs, excludes);
			for (File dir : dirs) {
				for (URL u : MiscUtil.computeStdClasspath(dir))
					urls.add(u);
				for (URL u : MiscUtil.computeStdClasspath(new File(dir, ServerConstants.EXTENSION)))
					urls.add(u);
			}
		}
		return urls.toArray(new URL[urls.size()]);
	}

	/**
	 * Starts the core container, then deploys and starts the modules by priority (the modules
	 * monitor's first scan), tells the listeners and registers with the live-server manager. A
	 * running server is left as it is.
	 */
	public synchronized void start() throws Exception {
		start(true);
	}

	/**
	 * With afterStart false, the after-start phase (the listeners, the live-server registration) is
	 * left to {@link #afterStart()}: a host calls it once others can reach this server.
	 */
	public synchronized void start(boolean afterStart) throws Exception {
		// A second start on a running server does nothing; any state other than INITED fails.
		if (state == State.RUNING)
			return;
		if (state != State.INITED)
			throw new FrameworkRuntimeException("BusinessAppServer is not inited, state: " + state);
		long t = System.currentTimeMillis();
		state = State.STARTING;
		try {
			core.start();
			getJmxService().exportServerToJmx(this);
			monitor.start();
			if (afterStart)
				fireAfterStart();
		} catch (Exception e) {
			log.error("start BusinessAppServer error", e);
			// A failed start stops the server, which leaves it NOT_INIT, so it must be inited
			// again before another start.
			stop();
			throw e;
		}
		state = State.RUNING;
		List<String> names = new ArrayList<String>();
		for (Container c : getContainers())
			names.add(c.getName());
		log.info(String.format("BusinessAppServer started in %d ms with modules: %s", System.currentTimeMillis() - t,
				names));
	}

	/** The after-start phase of a server started with start(false), while it runs. */
	public synchronized void afterStart() {
		if (state == State.RUNING)
			fireAfterStart();
	}

	private void fireAfterStart() {
		// The order is core container, then listeners, then the live-server notice. A missing
		// LiveServerAgent throws, which inside start stops the server.
		core.fireAfterStart();
		for (LifycycleListener l : listeners)
			l.afterStart(core);
		((LiveServerAgent) core.getContext().lookup(LiveServerAgent.class.getName())).notifyServerStart();
	}

	/**
	 * Unregisters a running server from the live-server manager, stops and undeploys the modules,
	 * stops the core container and returns to NOT_INIT.
	 */
	public synchronized void stop() throws Exception {
		if (state == State.NOT_INIT)
			return;
		// Only a running server was announced, so only a running one is withdrawn; a stop during a
		// failed start skips this.
		if (state == State.RUNING)
			((LiveServerAgent) core.getContext().lookup(LiveServerAgent.class.getName())).notifyServerStop();
		state = State.STOPPING;
		for (LifycycleListener l : listeners)
			l.beforeStop(core);
		// The monitor stops before the modules go; then every module is stopped before any is
		// undeployed.
		monitor.stop();
		// A snapshot of the modules. The core container is not among them and is stopped on its
		// own below.
		Container[] cs = getContainers();
		URL[] urls = new URL[cs.length];
		for (int i = 0; i < cs.length; i++)
			urls[i] = cs[i].getUrl();
		deployer.stop(urls);
		deployer.undeploy(urls);
		// A failing core stop is only logged, so the loader is still destroyed and the state still
		// returns to NOT_INIT.
		try {
			core.stop();
		} catch (Exception e) {
			log.error("stop core container error", e);
		}
		loader.destroy();
		pubRepo = null;
		state = State.NOT_INIT;
		log.info("BusinessAppServer stopped");
	}

	/**
	 * Stops the server if it still runs and removes its shutdown hook.
	 */
	public synchronized void destroy() {
		try {
			stop();
		} catch (Exception e) {
			log.error("stop BusinessAppServer error", e);
		}
		// The JVM does not allow removing a hook once shutdown has begun, so the hook's own thread
		// skips this.
		if (shutdownHook != null && Thread.currentThread() != shutdownHook) {
			try {
				Runtime.getRuntime().removeShutdownHook(shutdownHook);
			} catch (IllegalStateException e) {
				// the JVM is already shutting down
			}
		}
		shutdownHook = null;
		RuntimeEnv.getInstance().setRunningInServer(false);
		RuntimeEnv.getInstance().setBizClassLoader(null);
	}

	public State getState() {
		return state;
	}

	public String getServerName() {
		return configuration == null ? null : configuration.getServerName();
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public Mode getMode() {
		return mode;
	}

	public Deployer getDeployer() {
		return deployer;
	}

	public Monitor getMonitor() {
		return monitor;
	}

	/** None in this host. */
	public ServiceCache getServiceCache() {
		return null;
	}

	/** None in this host. */
	public JndiContext getJndiContext() {
		return null;
	}

	public JmxService getJmxService() {
		return (JmxService) core.getContext().lookup(JmxService.class.getName());
	}

	public ClassLoaderRepository getClassLoaderReposiotry() {
		return repo;
	}

	/** The server class loader, parent of every module loader. */
	public ClassLoader getClassLoader() {
		return loader;
	}

	public PublicMetaRepo getPublicComponentMetaRepo() {
		return pubRepo;
	}

	/** The context of the public components of all containers. */
	public ListableContext getRemoteContext() {
		return remoteContext;
	}

	public Context getContextForEJB() {
		return remoteContext;
	}

	public void addLifecycleListener(LifycycleListener listener) {
		listeners.add(listener);
	}

	public void removeLifecycleListener(LifycycleListener listener) {
		listeners.remove(listener);
	}

	public void addContainer(Container con) {
		synchronized (containers) {
			containers.put(con.getName(), con);
			urlContainers.put(con.getUrl(), con);
		}
	}

	public Container removeContainer(URL configUrl) {
		Container c;
		synchronized (containers) {
			c = urlContainers.remove(configUrl);
			// Removes the name only while it still maps to this container, so a later container of
			// the same name from another URL stays.
			if (c != null)
				containers.remove(c.getName(), c);
		}
		// The container's public metas go too; after stop pubRepo is null and nothing is dropped.
		if (c != null && pubRepo != null)
			pubRepo.deregister(c);
		return c;
	}

	public Container removeContainer(String conName) {
		Container c;
		synchronized (containers) {
			c = containers.get(conName);
		}
		// Goes through the URL, so both maps and the public repo are updated.
		return c == null ? null : removeContainer(c.getUrl());
	}

	public Container getContainer(URL configUrl) {
		synchronized (containers) {
			return urlContainers.get(configUrl);
		}
	}

	/**
	 * The core container or a module by name; null for an error module.
	 */
	public Container getContainer(String conName) {
		if (CORE_CONTAINER.equals(conName))
			return core;
		Container c;
		synchronized (containers) {
			c = containers.get(conName);
		}
		// An error module is hidden here, so newBizObject and ModuleNCLocator report it as not
		// found; getContainers still lists it.
		return c instanceof ErrorModule ? null : c;
	}

	/** The deployed modules (error modules too), the core container left out. */
	public Container[] getContainers() {
		synchronized (containers) {
			return containers.values().toArray(new Container[containers.size()]);
		}
	}

	public Object newBizObject(String module, String className) {
		return newBizObject(module, className, null);
	}

	/**
	 * Creates className through the class loader of the module, by the constructor that takes
	 * args.
	 */
	public Object newBizObject(String module, String className, Object[] args) {
		Container c = getContainer(module);
		if (c == null)
			throw new ComponentException(className, "module not found: " + module);
		return newObject(c.getClassLoader(), className, args);
	}

	/** Creates className through the server class loader. */
	public Object newBizObject(String className, Object[] args) {
		return newObject(loader, className, args);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Object newObject(ClassLoader cl, String className, Object[] args) {
		Class cls;
		try {
			cls = cl.loadClass(className);
		} catch (ClassNotFoundException e) {
			throw new ComponentException(className, "class not found", e);
		}
		// Null args means the no-argument constructor.
		FactoryParameter[] fps = new FactoryParameter[args == null ? 0 : args.length];
		for (int i = 0; i < fps.length; i++) {
			fps[i] = new FactoryParameter();
			fps[i].setValue(args[i]);
		}
		return new CtorInstantiator(cls, fps).instantiate(null, className, null);
	}

	/**
	 * The core container: its classes come from the server class loader.
	 */
	private class CoreContainer extends AbstractContainer {

		CoreContainer() {
			super(CORE_CONTAINER, pubRepo);
			state = State.INITED;
		}

		public ClassLoader getClassLoader() {
			return BusinessAppServer.this.loader;
		}

		public URL getUrl() {
			return BusinessAppServer.class.getResource(CORE_DESCRIPTOR);
		}

		public Server getServer() {
			return BusinessAppServer.this;
		}

		public int getPriority() {
			return 0;
		}
	}

	/**
	 * Finds the public components of every container by name, alias or interface name.
	 */
	private class RemoteContext extends AbstractContext implements ListableContext {

		protected ComponentMeta findMeta(String name) {
			// Read once, so a concurrent stop cannot null it between the check and the use.
			PublicMetaRepo r = pubRepo;
			return r == null ? null : r.getMeta(name);
		}

		private ComponentMeta[] metas() {
			PublicMetaRepo r = pubRepo;
			return r == null ? new ComponentMeta[0] : r.getMetas();
		}

		public String[] listNames() {
			Set<String> names = new LinkedHashSet<String>();
			for (ComponentMeta m : metas())
				names.add(m.getName());
			return names.toArray(new String[names.size()]);
		}

		/** The names of the public components that export cls or a subtype of it. */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public String[] listNames(Class cls) {
			Set<String> names = new LinkedHashSet<String>();
			for (ComponentMeta m : metas()) {
				for (Class<?> itf : m.getInterfaces()) {
					// A component that exports cls or a subtype is listed. The set names it once
					// even when several of its interfaces match.
					if (cls.isAssignableFrom(itf))
						names.add(m.getName());
				}
			}
			return names.toArray(new String[names.size()]);
		}

		public ComponentMetaVO getComponentMetaVO(String name) throws ComponentException {
			ComponentMeta m = findMeta(name);
			if (m == null)
				throw new ComponentNotFoundException(name, "component not found");
			return m.getComponentMetaVO();
		}
	}
}
