/*
 * Runs each Runnable as commonj work on a WorkManager that the constructor looks up once through
 * JNDI, and waits on chosen runs through that same manager. startExecute wraps the Runnable in a
 * WorkAdaptor and gives it a new SCHEDULED item. It records that item against the scheduled
 * WorkItem in the map that every manager shares, and the adaptor deletes the entry when the work
 * ends. join turns items back into WorkItems through that map and hands them to waitForAny or
 * waitForAll.
 */
package nc.bs.framework.execute.commonj.impl;

import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import nc.bs.framework.exception.FrameworkRuntimeException;
import nc.bs.framework.execute.ExecuteException;
import nc.bs.framework.execute.RunnableItem;
import nc.bs.framework.execute.impl.AbstractExecutorManager;
import nc.bs.framework.execute.impl.RunnableItemImpl;
import nc.bs.logging.Log;

public class CommonjExecutorManager extends AbstractExecutorManager {

    private final static String WORKMANAGER = "java:comp/env/wm/MulticastWM";

    private Log logger = Log.getInstance(ExecutorManagerCommonjImpl.class);

    private WorkManager workManager = null;

    public CommonjExecutorManager() {
	try {
	    InitialContext ic = new InitialContext();
	    workManager = (WorkManager) ic.lookup(WORKMANAGER);
	} catch (NamingException e) {
	    // A failed lookup ends construction, so no instance exists without a WorkManager.
	    throw new FrameworkRuntimeException("Can't init WasExecutorManager",
		    e);
	}
    }

    @Override
    public RunnableItem startExecute(Runnable runnable) throws ExecuteException,
	    IllegalArgumentException {
	// A null runnable fails here with a NullPointerException, before any ID is taken.
	logger.debug("begin to execute: " + runnable.toString());
	WorkAdaptor work = new WorkAdaptor(runnable);
	try {

	    RunnableItem runnableItem = new RunnableItemImpl(nextRunnableID(),
		    RunnableItem.SCHEDULED);
	    work.setRunnableItem(runnableItem);
	    // Maps the item to its WorkItem. Join looks the item up here; an item whose entry is gone
	    // has ended. The adaptor's removal waits on the map's lock until the entry is in.
	    synchronized (getRunnables()) {
		getRunnables().put(runnableItem, workManager.schedule(work));
	    }

	    logger.debug(runnable.toString() + " is running...");

	    return work.getRunnableItem();
	} catch (WorkException e) {
	    // 出错的话，需记录日志，同时throw exception
	    logger.error(e.getMessage(), e);
	    // When schedule throws, the put never runs, so no map entry is left behind, though the ID
	    // is used up.
	    throw new ExecuteException(e.getMessage(), e);
	}
    }

    @Override
    public void join(List runnableItems, boolean isOr, long timeout) {

	List workItems = new ArrayList();
	Iterator iter = runnableItems.iterator();
	while (iter.hasNext()) {
	    RunnableItem element = (RunnableItem) iter.next();
	    Object obj = getRunnables().get(element);
	    // An item with no entry has ended: an OR join is over.
	    if (null == obj || !(obj instanceof WorkItem)) {
		if (isOr) {
		    return;
		}
		continue;
	    }
	    WorkItem workItem = (WorkItem) obj;
	    workItems.add(workItem);
	    logger.debug("join workItem: " + workItem.toString());
	}

	// A timeout of 0 or below, for example -5, becomes the largest long, so the wait has no
	// practical limit.
	if (timeout <= 0) {
	    timeout = Long.MAX_VALUE;
	}
	// An empty list, or an AND join whose items have all ended, leaves nothing to wait on.
	if (workItems.size() > 0) {
	    try {
		if (isOr) {
		    workManager.waitForAny(workItems, timeout);
		} else {
		    workManager.waitForAll(workItems, timeout);
		}
	    } catch (Exception exp) {
		// Wait failures, interruption included, are only logged, and join returns normally.
		logger.error("wait for workitem error", exp);
	    }
	}
    }
}
