/*
 * Standard MBean interface: start and stop become JMX operations, and the getters and is-methods
 * become read-only attributes.
 */
package nc.bs.framework.jmx;

public interface ManagedServerMBean {
    void start() throws Exception;

    void stop() throws Exception;

    String getServerName();

    boolean isSingle();

    boolean isMaster();

    String getMasterServerName();
}
