// Replaces the outside commonj work API (Work, WorkItem, WorkManager, WorkException), written from its callers.
package commonj.work;

/**
 * What a WorkManager hands back for a scheduled Work, to wait on.
 */
public interface WorkItem {
}
