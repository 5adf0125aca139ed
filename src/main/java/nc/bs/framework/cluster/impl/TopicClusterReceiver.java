/*
 * Receives cluster messages and fans each one out to the registered listener entries, running
 * every listener call through the ExecutorManager. On a master or single node, start() registers
 * this object itself as the broker and receive() dispatches directly. On other nodes, afterStart()
 * exports a remote stub, launches the daemon on the executor and registers the stub, and receive()
 * publishes to the topic the daemon was built with. setComponentContext must come first, since
 * both modes read the configuration through the context.
 */
package nc.bs.framework.cluster.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nc.bs.framework.cluster.itf.ClusterBroker;
import nc.bs.framework.cluster.itf.ClusterBrokerRegistry;
import nc.bs.framework.cluster.itf.ClusterListener;
import nc.bs.framework.cluster.itf.ClusterListenerEntry;
import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.framework.cluster.itf.ClusterMessageFilter;
import nc.bs.framework.cluster.itf.ClusterReceiver;
import nc.bs.framework.cluster.itf.ClusterServiceException;
import nc.bs.framework.component.ContextAwareComponent;
import nc.bs.framework.component.ServiceComponent;
import nc.bs.framework.core.ComponentContext;
import nc.bs.framework.core.Container;
import nc.bs.framework.core.LifycycleListener;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.execute.ExecutorManager;
import nc.bs.logging.Log;

/**
 * <p>
 * A Cluster message receiver, it receives cluster messages from a message
 * topic and dispatches them to the registered listeners
 * </p>
 */
public class TopicClusterReceiver implements ClusterReceiver, ClusterBroker,
		ServiceComponent, LifycycleListener<Container>,
		ContextAwareComponent<Container> {

	private static final Log log = Log
			.getInstance(TopicClusterReceiver.class);

	/**
	 * The registered cluster listener entries
	 */
	protected List<ClusterListenerEntry> listenerEntries = new CopyOnWriteArrayList<ClusterListenerEntry>();

	private ComponentContext<Container> ctx;

	/**
	 * The daemon is created with requireStop set, so the receiver counts as stopped until start()
	 * clears it. Its fields also hold the checking interval.
	 */
	private transient TopicClusterReceiverDaemon daemon = null;

	private ClusterMessageTopic topic;

	/**
	 * Holds whatever was registered with the registry: this object on master or single nodes, the
	 * remote stub otherwise. stop() unregisters it only when it is set.
	 */
	private transient ClusterBroker exported;

	private transient ClusterBrokerRegistry registry;

	private ExecutorManager executorManager;

	public TopicClusterReceiver(ClusterBrokerRegistry registry,
			ExecutorManager em, ClusterMessageTopic topic, int interval) {
		this.executorManager = em;
		this.topic = topic;
		this.registry = registry;
		daemon = new TopicClusterReceiverDaemon(topic, interval);
		daemon.requireStop = true;
	}

	@SuppressWarnings("deprecation")
	public void receive(final ClusterMessage message)
			throws ClusterServiceException {
		// Messages are refused until start() has run; for example, right after construction
		// requireStop is true and the call throws.
		if (isStarted() && daemon.requireStop == false) {
			if (needDaemon()) {
				topic.publish(message);
			} else {
				// Each entry is submitted as a separate executor task, and a failed submission is
				// only logged, so the loop still reaches later entries.
				for (final ClusterListenerEntry entry : listenerEntries) {
					daemon.processMessage(message, entry.getListener(), entry
							.getFilter());
				}
			}
		} else
			throw new ClusterServiceException(
					"Refuse message for the receive service is not started");
	}

	public boolean isStarted() {
		// With a daemon, the daemon's own state decides; otherwise only the requireStop flag does.
		if (needDaemon())
			return daemon.isStarted();
		return !daemon.requireStop;
	}

	public void start() throws Exception {
		if (!isStarted()) {
			daemon.requireStop = false;
			getContainer().getServer().addLifecycleListener(this);
			// Master and single nodes need no remote stub, so this instance is registered as the
			// broker at once; other nodes register in afterStart.
			if (!needDaemon()) {
				exported = this;
				registry.registClusterBroker(exported);
			}
		}
	}

	public void stop() throws Exception {
		daemon.stop();
		if (exported != null) {
			getContainer().getServer().removeLifecycleListener(this);
			registry.unregistClusterBroker(exported);
		}
	}

	private class TopicClusterReceiverDaemon extends MessageProcessDaemon {

		public TopicClusterReceiverDaemon(ClusterMessageTopic topic,
				int interval) {
			super(topic, interval);
		}

		@Override
		protected void processMessage(ClusterMessage message) {
			for (final ClusterListenerEntry entry : listenerEntries) {
				processMessage(message, entry.getListener(), entry.getFilter());
			}
		}

		@SuppressWarnings("deprecation")
		private void processMessage(final ClusterMessage message,
				final ClusterListener listener, final ClusterMessageFilter filter) {
			try {
				executorManager.startExecute(new Runnable() {
					public void run() {
						normalProcessMessage(message, listener, filter);
					}
				});
			} catch (Throwable thr) {
				log.error("ProcessMessage: " + message + " error", thr);
			}
		}

		private void normalProcessMessage(final ClusterMessage message,
				ClusterListener listener, final ClusterMessageFilter filter) {
			if (filter == null || (filter.accept(message))) {
				listener.onMessage(message);
			}
		}
	}

	/**
	 * Set the interval for checking cluster message
	 * 
	 * @param interval
	 */
	public void setInterval(int interval) {
		daemon.interval = interval;
	}

	public int getInterval() {
		return daemon.interval;
	}

	private boolean needDaemon() {
		Configuration sc = getContainer().getServer().getConfiguration();
		// For example, a non-master server in a multi-server setup gets true; a master or a single
		// server gets false.
		return !sc.isMaster() && !sc.isSingle();
	}

	public void setComponentContext(ComponentContext<Container> context) {
		ctx = context;
	}

	public void addClusterListener(ClusterListener listener,
			ClusterMessageFilter filter) throws ClusterServiceException {
		if (null == listener) {
			throw new ClusterServiceException("listener can't be null!");
		}
		listenerEntries.add(new ClusterListenerEntry(listener, filter));
	}

	public void removeClusterListener(ClusterListener listener,
			ClusterMessageFilter filter) throws ClusterServiceException {
		if (null == listener) {
			throw new ClusterServiceException("listener can't be null!");
		}
		// Removal matches entries by the identity of both listener and filter, so the caller must
		// pass the same filter instance it used when adding.
		listenerEntries.remove(new ClusterListenerEntry(listener, filter));
	}

	/**
	 * Runs after the server has started. Export, daemon start and registration happen in that
	 * order, and any failure is logged with its cause.
	 */
	public void afterStart(Container container) {
		try {
			if (needDaemon()) {
				exported = (ClusterBroker) RemoteExporter
						.export(ctx);
				// A failure at any step skips the remaining ones; for example, a failed export
				// leaves the daemon unstarted and nothing registered.
				executorManager.startExecute(daemon);
				registry.registClusterBroker(exported);
			}
		} catch (Throwable thr) {
			log.error("TopicClusterReceivier synchonize with srever error", thr);
		}
	}

	public void beforeStop(Container container) {

	}

	private Container getContainer() {
		return ctx.getContainer();
	}
}
