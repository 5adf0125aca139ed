// Replaces the outside commonj work API (Work, WorkItem, WorkManager, WorkException), written from its callers.
package commonj.work;

/**
 * Work could not be scheduled.
 */
public class WorkException extends Exception {

	private static final long serialVersionUID = 1L;
}
