/*
 * Adapts a Monitor to ManagedMonitorMBean so JMX clients can start and stop it, toggle hot
 * deployment, and read or set the scan interval. Every method forwards straight to the Monitor
 * given to the constructor.
 */
package nc.bs.framework.jmx;

import nc.bs.framework.core.Monitor;

public class ManagedMonitor implements ManagedMonitorMBean {

    /**
     * Set only by the constructor; a null monitor makes every call throw NullPointerException.
     */
    private Monitor monitor;

    public void disableHotDeploy() {
        monitor.disableHotDeploy();
    }

    public void enableHotDeploy() {
        monitor.enableHotDeploy();
    }

    public boolean isEnableHotDeploy() {
        return monitor.isEnableHotDeploy();
    }

    public void setScanInterval(long interval) {
        monitor.setScanInterval(interval);
    }

    public void start() {
        monitor.start();
    }

    public void stop() {
        monitor.stop();
    }

    public long getScanInterval() {
        return monitor.getScanInterval();
    }

    public ManagedMonitor(Monitor monitor) {
        this.monitor = monitor;
    }
}
