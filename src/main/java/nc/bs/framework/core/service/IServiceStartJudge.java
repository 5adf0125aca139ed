/*
 * Declares checks whether a service can run, optionally naming server.
 */
package nc.bs.framework.core.service;

public interface IServiceStartJudge {
	boolean canRun(String service, String serverName);
	
	boolean canRun(String service);
}
