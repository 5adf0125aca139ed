package nc.bs.framework.execute.impl;

import java.util.List;

import nc.bs.framework.execute.ExecuteException;
import nc.bs.framework.execute.RunnableItem;
import nc.bs.logging.Log;

/**
 * Starts a thread on every call, with no configuration checks. Items get status 16 even though the
 * thread does run.
 */
public class NCExcecutorManager extends AbstractExecutorManager {
	Log logger = Log.getInstance(ExecutorManagerTheadImpl.class);

	public NCExcecutorManager() {
		super();
	}

	/**
	 * 开始执行
	 * 
	 * @param runnable
	 * @return
	 */
	public RunnableItem startExecute(Runnable runnable)
		throws ExecuteException, IllegalArgumentException {
		Thread thread = new ExecutorThread(runnable);
		RunnableItem runnableItem =
			new RunnableItemImpl(
				ExecutorManagerTheadImpl.nextRunnableID(),
				16);
		((ExecutorThread) thread).setRunnableItem(runnableItem);
		// Put before start, so the removal in ExecutorThread always follows it.
		getRunnables().put(runnableItem, thread);

		thread.start();
		return ((ExecutorThread) thread).getRunnableItem();
	}

	public void join(List<RunnableItem> list, boolean isJoinAll,
			long timeout) {
		// Joins only the first item. A timeout of 0 waits without limit.
		if (list.size() > 0) {
			RunnableItem runnableItem = list.get(0);
			Thread runnable = (Thread) getRunnables().get(runnableItem);

			try {
				if (runnable != null)
					runnable.join(timeout);
			} catch (InterruptedException e) {
				logger.warn(e.getMessage(), e);
			}
		}
	}

}
