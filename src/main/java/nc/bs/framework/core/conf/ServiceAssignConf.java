package nc.bs.framework.core.conf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * servicerun.xml: whether background threads may run, and which services run at which server.
 */
public class ServiceAssignConf implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Background threads are allowed unless set otherwise.
	 */
	private boolean enableBgThread = true;

	/**
	 * Keyed by service name; each value holds the servers that service is assigned to.
	 */
	private Map<String, Set<String>> servers = new HashMap<String, Set<String>>();

	public boolean isEnableBgThread() {
		return enableBgThread;
	}

	public void setEnableBgThread(boolean enableBgThread) {
		this.enableBgThread = enableBgThread;
	}

	/** Assigns service to run at server. */
	public void add(String server, String service) {
		Set<String> set = servers.get(service);
		if (set == null) {
			set = new HashSet<String>();
			servers.put(service, set);
		}
		// A repeated assignment is ignored by the set.
		set.add(server);
	}

	/**
	 * True when the service is assigned to server, or is assigned nowhere.
	 */
	public boolean isServiceConfigAt(String service, String server) {
		Set<String> set = servers.get(service);
		// Example: after add("s1", "A"), A counts only at s1, while an unassigned B counts at
		// every server.
		return set == null || set.contains(server);
	}
}
