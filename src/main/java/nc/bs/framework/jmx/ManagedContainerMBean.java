/*
 * Standard MBean interface: its three getters appear to JMX clients as read-only attributes Name,
 * Base and State.
 */
package nc.bs.framework.jmx;

import java.net.URL;

public interface ManagedContainerMBean {
    String getName();

    URL getBase();

    String getState();
}
