/*
 * Runs one Runnable on its own thread and resets the Logger switch afterwards. In every case it
 * removes its item from the shared map, which is how join learns the run has ended.
 */
package nc.bs.framework.execute.impl;

import nc.bs.framework.execute.RunnableItem;
import nc.bs.logging.Logger;

public class ExecutorThread extends Thread {
	private Runnable runnable = null;
	private RunnableItem runnableItem = null;
	public ExecutorThread(Runnable runnable) {
		super();
		this.runnable = runnable;
	}

	public void run(){
		try{
			if (null != runnable) {
				try {
					runnable.run();
				} finally {
					// Clearing the reference makes any second call to run skip the task but still
					// remove the entry.
					runnable = null;
					//重置日志开关
					Logger.reset();
				}
			}
		}
		finally{
			AbstractExecutorManager.getRunnables().remove(runnableItem);
		}

	}

	public RunnableItem getRunnableItem() {
		return runnableItem;
	}

	public void setRunnableItem(RunnableItem runnableItem) {
		this.runnableItem = runnableItem;
	}
}
