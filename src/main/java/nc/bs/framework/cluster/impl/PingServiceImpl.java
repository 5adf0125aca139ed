/*
 * Answers a ping with this server's name and the current time in milliseconds, each in angle
 * brackets; the message argument is not used.
 */
package nc.bs.framework.cluster.impl;

import nc.bs.framework.cluster.itf.PingService;
import nc.bs.framework.component.AbstractContextAwareComponent;
import nc.bs.framework.core.Container;

public class PingServiceImpl extends AbstractContextAwareComponent<Container>
implements PingService {
    public static final String pingMessage = "<%s> <%s>";

    public String ping(String message) {
        return String.format(pingMessage,
                getComponentContext().getContainer().getServer().getServerName(),
                System.currentTimeMillis());
    }
}
