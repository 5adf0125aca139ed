package nc.bs.framework.core;

/**
 * Life-cycle state of a server or a container (component instances use ComponentState).
 */
public enum State {
	/**
	 * Containers go STARTING then RUNING (STOPPED on failure), and STOPPING then STOPPED.
	 */
	NOT_INIT, INITED, STARTING, RUNING, STOPPING, STOPPED;
}
