/*
 * Adds cluster members from their configuration and removes them by name, and lets listeners
 * subscribe to these changes.
 */
package nc.bs.framework.cluster;

import nc.bs.framework.core.conf.ServerConf;

public interface MemberChangeAcceptor {

	public void addMember(ServerConf server);

	public void removeMember(String server);

	public abstract void addMemberChangeListener(MemberChangeListener l);

	public abstract void removeMemberChangeListener(MemberChangeListener l);

}
