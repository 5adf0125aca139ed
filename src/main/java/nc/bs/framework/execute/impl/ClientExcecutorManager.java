/*
 * Starts each Runnable on its own ExecutorThread with no server checks. Each item is mapped to its
 * thread before the thread starts, and join waits on those threads against one shared deadline.
 */
package nc.bs.framework.execute.impl;

import java.util.List;

import nc.bs.framework.execute.ExecuteException;
import nc.bs.framework.execute.RunnableItem;
import nc.bs.logging.Log;

public class ClientExcecutorManager extends AbstractExecutorManager {

    Log logger = Log.getInstance(ClientExcecutorManager.class);

    public ClientExcecutorManager() {
	super();
    }

    @Override
    public RunnableItem startExecute(Runnable runnable)
	    throws ExecuteException, IllegalArgumentException {
	Thread thread = new ExecutorThread(runnable);
	RunnableItem runnableItem = new RunnableItemImpl(
		ExecutorManagerTheadImpl.nextRunnableID(),
		RunnableItem.SCHEDULED);
	((ExecutorThread) thread).setRunnableItem(runnableItem);
	// The entry goes in before start, so the thread's own removal cannot come before the put and
	// leave a stale entry.
	getRunnables().put(runnableItem, thread);
	thread.start();
	return ((ExecutorThread) thread).getRunnableItem();
    }

    @Override
    public void join(List<RunnableItem> runnableItems, boolean isOr,
	    long timeout) {
	// An AND join waits for every item in turn, an OR join for the first item only, both within
	// one timeout. Thread.join(0) waits without limit.
	long end = System.currentTimeMillis() + timeout;
	for (RunnableItem runnableItem : runnableItems) {
	    // For example, with a timeout of 500 where the first join took 200 ms, the next waits
	    // about 300 ms. Once the deadline has passed, Math.max gives 1 ms rather than 0.
	    Thread thread = (Thread) getRunnables().get(runnableItem);

	    try {
		if (thread != null)
		    thread.join(timeout == 0 ? 0 : Math.max(1, end - System.currentTimeMillis()));
	    } catch (InterruptedException e) {
		logger.warn(e.getMessage(), e);
		// An interrupt logs and abandons the rest of the list.
		return;
	    }
	    if (isOr)
		return;
	}
    }

}
