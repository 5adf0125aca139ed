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
				RunnableItem.FORBIDE);
		((ExecutorThread) thread).setRunnableItem(runnableItem);
		// Put before start, so the removal in ExecutorThread always follows it.
		getRunnables().put(runnableItem, thread);

		thread.start();
		return ((ExecutorThread) thread).getRunnableItem();
	}

	public void join(List<RunnableItem> list, boolean isOr,
			long timeout) {
		// An AND join waits for every item in turn, an OR join for the first item only, both
		// within one timeout. A timeout of 0 waits without limit.
		long end = System.currentTimeMillis() + timeout;
		for (RunnableItem runnableItem : list) {
			Thread thread = (Thread) getRunnables().get(runnableItem);

			try {
				if (thread != null)
					thread.join(timeout == 0 ? 0 : Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				logger.warn(e.getMessage(), e);
				return;
			}
			if (isOr)
				return;
		}
	}

}
