/*
 * Callback told when a cluster member is added, with its configuration, or removed by name.
 */
package nc.bs.framework.cluster;

import nc.bs.framework.core.conf.ServerConf;

public interface MemberChangeListener {

	public void memberAdded(ServerConf member);

	public void memberRemoved(String server);

}
