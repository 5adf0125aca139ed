/*
 * Tracks which cluster servers are alive and broadcasts changes. Registration and removal update a
 * name-keyed map under a read-write lock, then, outside the lock, send a LiveEvent to each peer's
 * remote agent through a pool and to the local agent. On start, a master or a non-master without
 * peers probes the configured peers once and launches a daemon thread that periodically re-polls
 * every registered server, unregistering those that fail repeated probes. Remote agent proxies are
 * cached per server name.
 */
package nc.bs.framework.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.component.ContextAwareComponent;
import nc.bs.framework.component.ServiceComponent;
import nc.bs.framework.core.ComponentContext;
import nc.bs.framework.core.ComponentMeta;
import nc.bs.framework.core.Container;
import nc.bs.framework.remote.RemoteExporter;
import nc.bs.logging.Log;

public class LiveServerManagerImpl implements LiveServerManager,ServiceComponent,ContextAwareComponent{
	
	private static final Log log = Log.getInstance("nc.bs.framework.server.live");
	
	private ComponentContext context;
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private volatile boolean started;
	/**
	 * A plain HashMap; the register, unregister and snapshot methods access it only under lock.
	 */
	private Map<String,ServerInstance> liveServerMap;
	private Map<String,LiveServerAgent> agentMap = new ConcurrentHashMap<String,LiveServerAgent>();
	private ServerConfiguration configuration;
	/**
	 * Milliseconds between check rounds; checkDelay is the extra wait before the first round.
	 */
	private long checkInterval = 300000;//5 min
	private long checkDelay = 180000;//3min
	/**
	 * Created in start and used by notifyEvent; while null, events reach no peer.
	 */
	private ExecutorService myPool;
	
	private LiveServerAgent localAgent;
	
	public LiveServerManagerImpl(){
		this.liveServerMap = new HashMap<String, ServerInstance>();
		configuration = ServerConfiguration.getServerConfiguration();
	}

	public LiveServerManagerImpl(long checkDelay,long checkInterval){
		this.checkDelay = checkDelay;
		this.checkInterval = checkInterval;
		this.liveServerMap = new HashMap<String, ServerInstance>();
		configuration = ServerConfiguration.getServerConfiguration();
	}

	public ServerInstance[] getLiveServers() {
		ServerInstance[] ret = null;
		this.lock.readLock().lock();
		try{
			// Sizing and copying under the read lock keeps the array consistent with the map at
			// one moment.
			ret = new ServerInstance[this.liveServerMap.size()];
			liveServerMap.values().toArray(ret);
		}finally{
			this.lock.readLock().unlock();
		}
		return ret;
	}

	public void registServer(ServerInstance server) {
		this.lock.writeLock().lock();
		LiveEvent event = null;
		try{
			ServerInstance other = this.liveServerMap.get(server.getName());
			// An event is raised only for a new name or an instance unequal to the stored one;
			// re-registering the same instance, as the check thread does each round, is silent.
			if (other == null ||!other.equals(server)) {
				event = null;
				if (other != null){
					event = new LiveEvent(LiveEvent.RESTARTED,server,other);
				}
				else{
					event = new LiveEvent(LiveEvent.STARTED,server,null);
				}
				this.liveServerMap.put(server.getName(), server);
			}
		}finally{
			this.lock.writeLock().unlock();
		}
		// Dispatch happens after the write lock is released, so remote calls and listeners never
		// run while it is held.
		if (event != null){
			log.debug("Notify LiveEvent: " + event);
			this.notifyEvent(event);
		}
	}

	public ServerInstance unregistServer(String name) {
		this.lock.writeLock().lock();
		ServerInstance instance = null;
		try{
			log.debug(name + " now seems to be dead");
			// An unknown name returns null and raises no event.
			instance = this.liveServerMap.remove(name);
		}finally{
			this.lock.writeLock().unlock();
		}
		if (instance != null){
			LiveEvent event = new LiveEvent(LiveEvent.STOPPED,instance,null);
			log.debug("NotifyEvent---" + event);
			this.notifyEvent(event);
		}
		return instance;
	}

	public void setComponentContext(ComponentContext context) {
		this.context = context;
		
	}

	public synchronized boolean isStarted() {
		return this.started;
	}

	public void start() throws Exception {
		if ( ! isStarted()){
			log.debug("LiveServerManager begin start....");
			// started is set before the mode checks, so a second call returns at once even in
			// single mode, where no threads are created.
			this.started = true;
			if (this.configuration.isSingle()){
				return;
			}else if (! this.configuration.isMaster()){
				if ((this.configuration.getPeerServers()).length > 0){
					return;
				}
			}
			Thread initThread = new Thread(){
				public void run(){
					// A peer that cannot be reached is skipped and stays unregistered until it
					// registers itself.
					String[] peers = LiveServerManagerImpl.this.configuration.getPeerServers();
					for (String server : peers){
						try{
							LiveServerAgent ls = getLiveServerAgent(server);
							ServerInstance instance = ls.getServerInstance();
							LiveServerManagerImpl.this.registServer(instance);
						}catch(Exception exp){
						}
					}
				}
			};
			initThread.start();
			// One pool thread per peer, at least one.
			myPool = Executors.newFixedThreadPool(Math.max(1, configuration.getPeerServers().length));
			Thread checkThread = new Thread(){
				public void run(){
					// The loop also sleeps before each round, so the first probe comes after
					// checkDelay plus checkInterval, 8 minutes with the defaults.
					tsleep(checkDelay);
					// started is volatile, so stop ends the loop after the current round.
					while(started){
						try{Thread.sleep(checkInterval);}catch(Exception e){}
						ServerInstance[] sis = LiveServerManagerImpl.this.getLiveServers();
						ArrayList<ServerInstance> errorSIS = new ArrayList<ServerInstance>();
						for (ServerInstance si : sis){
							ServerInstance current;
							try{
								// A reachable server is re-registered, which raises RESTARTED if
								// its agent now reports a different instance.
								current = LiveServerManagerImpl.this.getLiveServerAgent(si.getName()).getServerInstance();
								LiveServerManagerImpl.this.registServer(current);
							}catch(Exception exp){
								errorSIS.add(si);
							}
						}
						for (ServerInstance si : errorSIS){
							// Each failed server gets up to five more probes, 10 s apart; the
							// fifth failure unregisters it, which broadcasts STOPPED.
							for (int i=0;i<5;i++){
								try{
									ServerInstance current = LiveServerManagerImpl.this.getLiveServerAgent(si.getName()).getServerInstance();
									LiveServerManagerImpl.this.registServer(current);
									break;
								}catch(Exception exp){
									if (i == 4){
										LiveServerManagerImpl.this.unregistServer(si.getName());
										log.error("check thread find the server instance is stopped: " + si + " cause: " + exp.getMessage());
									}else{
										LiveServerManagerImpl.this.tsleep(10000);
									}
								}
							}
						}
					}
				}
			};
			checkThread.setName("LiveServerCheckTHRD");
			checkThread.setPriority(Thread.MIN_PRIORITY);
			checkThread.setDaemon(true);
			checkThread.start();
			log.debug("LiveServerManager end start");
		}
	}

	public void stop() throws Exception {
		// Only a master shuts down the pool; single and non-master servers just clear started.
		if (started ){
			log.debug("LiveServerManager begin stop....");
			this.started = false;
			if (this.configuration.isSingle()){
				return;
			}else if (! this.configuration.isMaster()){
				return;
			}else{
				if (myPool != null){
					myPool.shutdown();
					myPool = null;
				}
			}
			log.debug("LiveServerManager end stop....");
		}
		
	}

	/**
	 * Double-checked cache: the first read is unsynchronized on a concurrent map, and proxies are
	 * created once per server name.
	 */
	private LiveServerAgent getLiveServerAgent(String server) {
		LiveServerAgent agent = agentMap.get(server);
		if (agent == null) {
			synchronized (agentMap) {
				agent = agentMap.get(server);
				if (agent == null) {
					// Creation runs under the map's monitor so concurrent callers for one name
					// share a single proxy.
					agent = remoteExport(server);
					agentMap.put(server, agent);
				}
			}
		}
		return agent;
	}

	private LiveServerAgent remoteExport(String server) {
		String name = LiveServerAgent.class.getName();
		ComponentMeta meta = ((Container) context.getContainer()).getMeta(name);

		// The URL is resolved before the rename, so "SP" maps to the master endpoint URL and is
		// exported under the master's server name.
		String targetURL = resolveTargetServerURL(server);

		// the SP target is exported under the master server's name
		if ("SP".equalsIgnoreCase(server)) {
			server = ServerConfiguration.getServerConfiguration()
					.getMasterServerName();
		}

		return (LiveServerAgent) RemoteExporter.getInstance()
				.export(targetURL, server, context.getContainer().getName(), name,
						meta.getInterfaces());
	}

	private String resolveTargetServerURL(String server) {
		ServerConfiguration sc = ServerConfiguration.getServerConfiguration();
		if ("SP".equalsIgnoreCase(server)) {
			return sc.getMasterEndpointURL();
		} else {
			return sc.getServerEndpointURL(server);
		}
	}
	
	private void tsleep(long time){
		try {
			Thread.sleep(time);
		} catch (Exception exp) {		
		}
	}

	
	private LiveServerAgent getLocalAgent(){
		// Looked up on first use and then reused.
		if (localAgent == null){
			localAgent = NCLocator.getInstance().lookup(LiveServerAgent.class);
		}
		return localAgent;
	}
	
	private void notifyEvent(final LiveEvent event){
		final LiveServerAgent localAgent = this.getLocalAgent();
		// In single mode the event goes only to the local agent.
		if (!configuration.isSingle()){
			final String[] peers = configuration.getPeerServers();
			if (myPool != null){
				for (final String svr : peers){
					// A STOPPED event is not sent to the server that stopped; every other peer
					// gets every event.
					if (event.getEvent() != LiveEvent.STOPPED || 
							!svr.equals(event.getInstance().getName())) {
						myPool.submit(new Runnable(){						
							@Override
							public void run() {
								try{
									LiveServerAgent ls = getLiveServerAgent(svr);
									ls.notifyLiveEvent(event);
								}catch(Exception exp){
									// Failures are logged only while the peer is still in the map,
									// so a peer already removed fails quietly.
									if(liveServerMap.get(svr) != null){
										log.error("LiveServerManager(Fatal): " + svr + " seems stopped", 
												exp);
									}
								}
							}
						});
					}
				}
			}else{
				// Without a pool this returns before the local agent is notified, so the event is
				// dropped entirely.
				log.error("LiveServerManager(Fatal): You must start the master server in the first order in a cluster");
				return;
			}
		}
		localAgent.notifyLiveEvent(event);
	}
	
}
