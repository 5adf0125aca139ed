/*
 * Standard MBean interface: ScanInterval becomes a read-write attribute, EnableHotDeploy a
 * read-only one, and the remaining methods operations.
 */
package nc.bs.framework.jmx;

public interface ManagedMonitorMBean {
    void enableHotDeploy();

    void disableHotDeploy();

    boolean isEnableHotDeploy();

    void setScanInterval(long interval);

    long getScanInterval();

    void start();

    void stop();
}
