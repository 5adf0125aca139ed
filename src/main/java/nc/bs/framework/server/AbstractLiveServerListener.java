/*
 * Base for service components that react to live events: starting subscribes the component to a
 * LiveServerAgent and stopping unsubscribes it, with the started flag set to match.
 */
package nc.bs.framework.server;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.component.AbstractServiceComponent;

public abstract class AbstractLiveServerListener extends AbstractServiceComponent implements LiveEventListener {
  protected LiveServerAgent liveAgent;

  public void start() throws Exception {
    // The agent is looked up by its interface name only when no agent has already been assigned.
    if (liveAgent == null)
      liveAgent = (LiveServerAgent) NCLocator.getInstance().lookup(LiveServerAgent.class.getName());

    liveAgent.addLiveEventListener(this);
    setStarted(true);
  }

  /**
   * Requires a prior start, since liveAgent is only filled in there.
   */
  public void stop() throws Exception {
    liveAgent.removeLiveEventListener(this);
    setStarted(false);
  }
}
