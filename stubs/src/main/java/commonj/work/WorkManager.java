// Replaces the outside commonj work API (Work, WorkItem, WorkManager, WorkException), written from its callers.
package commonj.work;

import java.util.Collection;

/**
 * Runs Work on threads of its own and lets callers wait for the WorkItems.
 */
public interface WorkManager {

	WorkItem schedule(Work work) throws WorkException, IllegalArgumentException;

	/**
	 * @return true when every item ended within timeout milliseconds
	 */
	boolean waitForAll(Collection workItems, long timeout) throws InterruptedException;

	/**
	 * @return the items that ended, once at least one has or timeout milliseconds passed
	 */
	Collection waitForAny(Collection workItems, long timeout) throws InterruptedException;
}
