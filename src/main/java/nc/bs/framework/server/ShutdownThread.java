package nc.bs.framework.server;

public class ShutdownThread extends Thread {
	private BusinessAppServer server;
	/**
	 * ShutdownThread 构造子注解。
	 */
	public ShutdownThread(BusinessAppServer server) {
		super();
		this.server = server;
	}

	/**
	 * Acts only while running or starting. destroy still runs when stop throws.
	 */
	public void run() {
		// Fully qualified: inside a Thread subclass, plain State would resolve to Thread.State
		if (server.getState() == nc.bs.framework.core.State.RUNING
				|| server.getState() == nc.bs.framework.core.State.STARTING) {
			try {
				server.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			server.destroy();
		}
	}
}
