/*
 * Per-server liveness endpoint: exposes its own instance, relays events to local listeners, and
 * registers or unregisters itself with the manager.
 */
package nc.bs.framework.server;

public interface LiveServerAgent {

	public ServerInstance getServerInstance();
	public ServerInstance[] getServerInstances();
	public void notifyLiveEvent(LiveEvent event);
	public void addLiveEventListener(LiveEventListener listener);
	public void removeLiveEventListener(LiveEventListener listener);
	public void notifyServerStart();
	public void notifyServerStop();

}
