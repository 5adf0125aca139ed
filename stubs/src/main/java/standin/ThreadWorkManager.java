// Stands in for the commonj WorkManager that WebSphere or WebLogic binds at java:comp/env/wm/MulticastWM.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import commonj.work.Work;
import commonj.work.WorkItem;
import commonj.work.WorkManager;

/**
 * Runs each Work on a thread of its own.
 */
public class ThreadWorkManager implements WorkManager {

	private static class Item implements WorkItem {
		boolean ended;
	}

	/**
	 * This stub has only the one-argument schedule; commonj's WorkManager also offers
	 * schedule(Work, WorkListener), so no listener is ever told when a Work is accepted, started
	 * or completed.
	 */
	public WorkItem schedule(final Work work) {
		final Item item = new Item();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					work.run();
				} finally {
					synchronized (ThreadWorkManager.this) {
						item.ended = true;
						ThreadWorkManager.this.notifyAll();
					}
				}
			}
		});
		t.setDaemon(work.isDaemon());
		t.start();
		return item;
	}

	public synchronized boolean waitForAll(Collection workItems, long timeout) throws InterruptedException {
		long end = deadline(timeout);
		while (ended(workItems).size() < workItems.size() && waitUntil(end))
			;
		return ended(workItems).size() == workItems.size();
	}

	public synchronized Collection waitForAny(Collection workItems, long timeout) throws InterruptedException {
		long end = deadline(timeout);
		while (ended(workItems).isEmpty() && waitUntil(end))
			;
		return ended(workItems);
	}

	private List<Object> ended(Collection<?> workItems) {
		List<Object> ended = new ArrayList<Object>();
		for (Object o : workItems) {
			if (((Item) o).ended)
				ended.add(o);
		}
		return ended;
	}

	private static long deadline(long timeout) {
		long end = System.currentTimeMillis() + timeout;
		return end < 0 ? Long.MAX_VALUE : end;
	}

	private boolean waitUntil(long end) throws InterruptedException {
		long left = end - System.currentTimeMillis();
		if (left <= 0)
			return false;
		wait(left);
		return true;
	}
}
