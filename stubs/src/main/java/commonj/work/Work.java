// Replaces the outside commonj work API (Work, WorkItem, WorkManager, WorkException), written from its callers.
package commonj.work;

/**
 * A unit of work that a WorkManager runs.
 */
public interface Work extends Runnable {

	boolean isDaemon();

	void release();
}
