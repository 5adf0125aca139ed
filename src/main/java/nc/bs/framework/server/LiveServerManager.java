/*
 * Registry of live cluster servers keyed by name, with register, unregister and snapshot
 * operations.
 */
package nc.bs.framework.server;

public interface LiveServerManager {
	
	public void registServer(ServerInstance serverInstance);
	
	public ServerInstance unregistServer(String name);
	
	public ServerInstance[] getLiveServers();
	
}
