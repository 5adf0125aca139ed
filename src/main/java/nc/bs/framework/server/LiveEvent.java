/*
 * Carries one server liveness change, serializable so it can be sent to remote agents; the int
 * code selects STOPPED, STARTED or RESTARTED.
 */
package nc.bs.framework.server;

import java.io.Serializable;

public class LiveEvent implements Serializable {

	public static final int STOPPED = 0;
	public static final int STARTED = 1;
	public static final int RESTARTED = 2;

	private ServerInstance instance;
	/**
	 * The manager sets this only for RESTARTED, holding the replaced instance; otherwise null.
	 */
	private ServerInstance oldInstance;
	private int event;

	public LiveEvent(int event, ServerInstance instance,
			ServerInstance oldInstance) {
		this.instance = instance;
		this.oldInstance = oldInstance;
		this.event = event;
	}

	public ServerInstance getOldInstance() {
		return oldInstance;
	}

	public ServerInstance getInstance() {
		return instance;
	}

	public int getEvent() {
		return event;
	}
	
	public String toString(){
		if (event == RESTARTED){
			return "restart:" + oldInstance + ":" + instance;
		}else if (event == STOPPED){
			return "STOP:" + instance;
		}else if (event == STARTED){
			return "START:" + instance;
		}else{
			// Any code other than the three constants prints as ERROR.
			return "ERROR:" + instance;
		}
	}

}
