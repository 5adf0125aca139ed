package nc.bs.framework.execute;

/**
 * 描述一个被ExecutorManager调度的Runnable对象。每一个RunnableItem不一定对应一个线程thread。<br>
 */
public interface RunnableItem {
  /**
   * The ScheduledRunnable object has not been initialized
   */
  public static final int NOTINIT = 0;
  /**
   * The ScheduledRunnable object has been scheduled to be run on a Thread
   */
  public static final int SCHEDULED = 1;

  /**
   * The ScheduledRunnable object is running.
   */
  public static final int RUNNING = 2;

  /**
   * The ScheduledRunnable object has been canceled.
   */
  public static final int CANCELED = 4;

  /**
   * The ScheduledRunnable object has finished running.
   */
  public static final int FINISHED = 8;

  /**
   * 禁止执行，不放入线程池中，但是可以join(本来join会导致线程池中工作线程堆栈)
   */
  public static final int FORBIDE = 16;

  /**
   * Returns one of the constants above; apart from NOTINIT each is a distinct power of two.
   * Executor reports -1 when it has no item.
   */
  public int getStatus();
  public String getRunnableID();
}
