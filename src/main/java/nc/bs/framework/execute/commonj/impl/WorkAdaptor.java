/*
 * Adapts a Runnable to commonj Work. It runs the task once under a ThreadTracer monitor and then,
 * however run ends, removes its item from the shared map so that join treats the run as ended.
 */
package nc.bs.framework.execute.commonj.impl;

import commonj.work.Work;

import nc.bs.framework.execute.RunnableItem;
import nc.bs.framework.execute.impl.AbstractExecutorManager;
import nc.bs.framework.mx.thread.ThreadTracer;
import nc.bs.logging.Logger;

public class WorkAdaptor implements Work {

    private Runnable runnable = null;
    private RunnableItem runnableItem = null;

    public WorkAdaptor(Runnable runnable) {
	this.runnable = runnable;
    }

    @Override
    public void release() {

    }

    @Override
    public void run() {

	try {
	    if (null != runnable) {
		try {
		    ThreadTracer.getInstance().startThreadMonitor(runnable.toString(), null, null);
		    runnable.run();

		} finally {
		    // Clearing the reference makes any second call to run skip the task but still remove
		    // the entry.
		    runnable = null;
		    // 结束线程监控并重置日志开关
		    ThreadTracer.getInstance().endThreadMonitor();
		    Logger.reset();
		}
	    }
	} finally {
	    // This runs even when the task throws. The remove locks the synchronized map, so it waits
	    // while startExecute still holds that lock around schedule.
	    AbstractExecutorManager.getRunnables().remove(runnableItem);
	}

    }

    RunnableItem getRunnableItem() {
	return runnableItem;
    }

    public void setRunnableItem(RunnableItem runnableItem) {
	this.runnableItem = runnableItem;
    }

    @Override
    public String toString() {
	return runnable.toString();
    }

    @Override
    public boolean isDaemon() {
	return false;
    }

}
