/*
 * Starts each Runnable on a new ExecutorThread unless the server configuration forbids background
 * work. A master server not in single mode, or a disabled background-thread setting, yields a
 * FORBIDE item with no thread and no map entry. Allowed runs get a SCHEDULED item that is mapped
 * to their thread before it starts, and the thread removes that entry when it finishes. join waits
 * on those threads through the map.
 */
package nc.bs.framework.execute.impl;

import java.util.List;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Server;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.execute.ExecuteException;
import nc.bs.framework.execute.RunnableItem;
import nc.bs.logging.Log;

public class ExecutorManagerTheadImpl extends AbstractExecutorManager {
    Log logger = Log.getInstance(ExecutorManagerTheadImpl.class);

    public ExecutorManagerTheadImpl() {
	super();
    }

    @Override
    public RunnableItem startExecute(Runnable runnable)
	    throws ExecuteException, IllegalArgumentException {
	Server server = NCLocator.getInstance().lookup(Server.class);
	Configuration config = server.getConfiguration();
	// 主服务上，则不允许启动new thread
	if (config.isMaster() && !config.isSingle()) {
	    logger.error("Can not start thread at master server:" + runnable);
	    // The refused item still takes an ID. join finds no thread for it, so an AND join skips it
	    // and an OR join returns at once.
	    return new RunnableItemImpl(nextRunnableID(),
		    RunnableItem.FORBIDE);
	}
	// 如果后台线程服务被禁止，则也不允许有新线程启动
	if (!config.isBgThreadEnabled()) {
	    logger.error("Can not start thread for thread service disabled:"
		    + runnable);
	    return new RunnableItemImpl(nextRunnableID(),
		    RunnableItem.FORBIDE);
	}
	Thread thread = new ExecutorThread(runnable);
	RunnableItem runnableItem = new RunnableItemImpl(nextRunnableID(),
		RunnableItem.SCHEDULED);
	((ExecutorThread) thread).setRunnableItem(runnableItem);
	// The put comes before start, so the thread's removal of its own entry always follows it.
	getRunnables().put(runnableItem, thread);
	thread.start();
	return ((ExecutorThread) thread).getRunnableItem();
    }

    @Override
    public void join(List<RunnableItem> list, boolean isOr, long timeout) {
	// An AND join waits for every item in turn, an OR join for the first item only, both within
	// one timeout. A timeout of 0 waits without limit, and an item with no entry has ended.
	long end = System.currentTimeMillis() + timeout;
	for (RunnableItem runnableItem : list) {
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
