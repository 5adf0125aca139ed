/*
 * A start/stop monitor with a scan interval and a hot-deploy switch.
 */
package nc.bs.framework.core;

public interface Monitor {
	
	
	long getScanInterval();

	void enableHotDeploy();

	void disableHotDeploy();

	boolean isEnableHotDeploy();

	void start();

	void stop();

	void setScanInterval(long scanInterval);

}
