package nc.bs.framework.core.conf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The cluster of prop.xml: one master (mgr) and its peers.
 */
public class ClusterConf implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private ServerConf master;

	/**
	 * Registration order is kept; the master is not a peer unless added as one.
	 */
	private List<ServerConf> peers = new ArrayList<ServerConf>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ServerConf getMaster() {
		return master;
	}

	public void setMaster(ServerConf master) {
		this.master = master;
	}

	public void addPeer(ServerConf peer) {
		peers.add(peer);
	}

	public ServerConf[] getPeers() {
		// A copy, so changes to the array do not reach the list.
		return peers.toArray(new ServerConf[peers.size()]);
	}

	/**
	 * "https" when the master has only an https endpoint, else "http".
	 */
	public String getProtocol() {
		// A master with both endpoints gives "http", as does having no master.
		return master != null && master.getHttpEndpointConf() == null
				&& master.getHttpsEndpointConf() != null ? "https" : "http";
	}
}
