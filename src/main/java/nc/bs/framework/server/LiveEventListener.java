/*
 * Callback for liveness events; the agent invokes each listener on an executor task.
 */
package nc.bs.framework.server;

public interface LiveEventListener {

	public void onEvent(LiveEvent event);

}
