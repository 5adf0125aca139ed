/*
 * Implements the per-server agent. It builds this server's identity once, registers it with the
 * manager at startup and removes it at shutdown, retrying while the manager cannot be reached.
 * Incoming events fan out to listeners, each on its own executor task, so the caller does not wait
 * for them.
 */
package nc.bs.framework.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nc.bs.framework.execute.ExecutorManager;
import nc.bs.logging.Log;

public class LiveServerAgentImpl implements LiveServerAgent {
	
	private static final Log log = Log.getInstance("nc.bs.framework.server.live");

	private LiveServerManager lsManager;

	private ServerInstance instance;

	private List<LiveEventListener> listeners;

	private ExecutorManager em;

	public LiveServerAgentImpl(LiveServerManager lsManager, ExecutorManager em) {
		String server = System.getProperty("nc.server.name", "server");
		String address = ServerConfiguration.getServerConfiguration().getAddressOfServer(server);
		// A fresh random UUID per construction gives a restarted server a different id under the
		// same name.
		this.instance = new ServerInstance(server, UUID.randomUUID()
				.toString(), address);
		this.lsManager = lsManager;
		this.listeners = new ArrayList<LiveEventListener>();
		this.em = em;
	}

	public ServerInstance getServerInstance() {
		return this.instance;
	}
	
	private void tsleep(long time){
		try {
			Thread.sleep(time);
		} catch (Exception exp) {		
		}
	}


	public void notifyLiveEvent(final LiveEvent event) {
		
		log.debug("LiveEvent--- " + event);
		
		LiveEventListener[] listenerArray = null;
		// The list is copied under its lock so listeners can be added or removed during dispatch;
		// a failure to submit a task ends the loop for the remaining listeners and is logged.
		synchronized (listeners) {
			listenerArray = listeners
					.toArray(new LiveEventListener[0]);
		}
		try {
			for (final LiveEventListener l : listenerArray) {
				em.startExecute(new Runnable() {

					public void run() {
						l.onEvent(event);
					}

				});
			}
		} catch (Exception e) {
			log.error("", e);
		}
	}

	public void addLiveEventListener(LiveEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeLiveEventListener(LiveEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void notifyServerStart() {
		log.debug("LiveServerAgent begin start...");
		int errorcount = 0;
		while (true) {
			try {
				lsManager.registServer(this.instance);
			} catch (Exception e) {
				// Post-increment means failures at counts 0 through 5 each sleep 5 s and retry;
				// the seventh failure logs and gives up, about 30 s after the first.
				if (errorcount++ <= 5) {
					tsleep(5000);
					continue;
				} else {
					log.error("can't connect to master, check whether it is started", e);
					break;
				}
			}
			break;
		}
		log.debug("LiveServerAgent end start");
	}

	public void notifyServerStop() {
		log.debug("LiveServerAgent begin stop...");
		int errorcount = 0;
		while (true) {
			try {
				lsManager.unregistServer(this.instance.getName());
			} catch (Exception e) {
				// Same retry schedule as notifyServerStart: seven attempts, six 5 s pauses.
				if (errorcount++ <= 5) {
					tsleep(5000);
					continue;
				} else {
					log.error("can't connect to master, check whether it is started", e);
					break;
				}
			}
			break;
		}
		log.debug("LiveServerAgent end stop");
	}

	public ServerInstance[] getServerInstances() {
		return lsManager.getLiveServers();
	}

}
