/*
 * Runs Runnables as commonj work in the same way, but first checks the server configuration before
 * scheduling anything. On a master server that is not in single mode, or when background threads
 * are disabled, startExecute logs and returns a FORBIDE item. In that case nothing is scheduled
 * and no map entry is made. A failed JNDI lookup is only logged and leaves workManager null for
 * later calls. join maps items to WorkItems through the shared map and waits on them with
 * waitForAny or waitForAll.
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

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Server;
import nc.bs.framework.execute.ExecuteException;
import nc.bs.framework.execute.RunnableItem;
import nc.bs.framework.execute.impl.AbstractExecutorManager;
import nc.bs.framework.execute.impl.ExecutorManagerTheadImpl;
import nc.bs.framework.execute.impl.RunnableItemImpl;
import nc.bs.logging.Log;

public class ExecutorManagerCommonjImpl extends AbstractExecutorManager {

	private final static String WORKMANAGER = "java:comp/env/wm/MulticastWM";

	private Log logger = Log.getInstance(ExecutorManagerCommonjImpl.class);

	private WorkManager workManager = null;
	public ExecutorManagerCommonjImpl() {
		try {
			InitialContext ic = new InitialContext();

			workManager = (WorkManager) ic.lookup(WORKMANAGER);
		} catch (NamingException e) {
			logger.error(e.getMessage(), e);
		}

	}
	/**
	 * 开始执行
	 * 
	 * @param runnable
	 * @return
	 */
	public RunnableItem startExecute(Runnable runnable)
		throws ExecuteException, IllegalArgumentException {
		logger.debug("begin to execute: " + runnable.toString());
		// The Server is looked up through NCLocator on every call, so each start reads the
		// configuration as it is at that moment.
		Server server = NCLocator.getInstance().lookup(Server.class);
		if (server.getConfiguration().isMaster() && !server.getConfiguration().isSingle()) { //主服务上，则不允许启动new thread
			logger.error("you can't startup threadn in master server:"
					+ runnable);
			// ExecutorManagerTheadImpl.nextRunnableID is the static counter inherited from
			// AbstractExecutorManager, so refused and scheduled items draw from one sequence of
			// IDs.
			return new RunnableItemImpl(ExecutorManagerTheadImpl
					.nextRunnableID(), RunnableItem.FORBIDE);
		}
		// 如果后台线程服务被禁止，则也不允许有新线程启动
		if (!server.getConfiguration().isBgThreadEnabled()) {
			logger.error("you can't startup when disable background process:"
					+ runnable);
			// A refused item never enters the map, so join treats it as already ended.
			return new RunnableItemImpl(ExecutorManagerTheadImpl
					.nextRunnableID(), RunnableItem.FORBIDE);
		}

		WorkAdaptor work = new WorkAdaptor(runnable);
		try {

			RunnableItem runnableItem = new RunnableItemImpl(nextRunnableID(),
				RunnableItem.SCHEDULED);
			work.setRunnableItem(runnableItem);
			// Registered so that join can find the WorkItem. WorkAdaptor removes the entry when
			// the work ends, which waits on the map's lock until the entry is in.
			synchronized (getRunnables()) {
				getRunnables().put(runnableItem, workManager.schedule(work));
			}

			logger.debug(runnable.toString() + " is running...");

			return work.getRunnableItem();
		} catch (WorkException e) {
			// 出错的话，需记录日志，同时throw exception
			logger.error(e.getMessage(), e);
			// A schedule failure leaves no map entry and reaches the caller as an
			// ExecuteException.
			throw new ExecuteException(e.getMessage(), e);
		}

	}

	@Override
	public void join(List<RunnableItem> runnableItems, boolean isOr,
			long timeout) {

		List<WorkItem> workItems = new ArrayList<WorkItem>();
		Iterator<RunnableItem> iter = runnableItems.iterator();
		while (iter.hasNext()) {
			RunnableItem element = iter.next();
			// An item with no map entry, such as a refused or already finished one, has ended: an
			// OR join is then over, an AND join leaves it out of the wait.
			Object obj = getRunnables().get(element);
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
		// For example, a timeout of 0 or -5 becomes the largest long, while 3000 is passed through
		// as 3000 ms.
		if (timeout <= 0) {
			timeout = Long.MAX_VALUE;
		}
		// For example, an AND join on items a and b where a has ended waits only on b's WorkItem.
		if (workItems.size() > 0) {
			try {
				if (isOr) {
					workManager.waitForAny(workItems, timeout);
				} else {
					workManager.waitForAll(workItems, timeout);
				}
			} catch (Exception e) {
				// Wait failures are logged and not rethrown, so the caller cannot tell a failed
				// wait from a completed one.
				logger.error("wait work items error", e);
			}
		}
	}

}
