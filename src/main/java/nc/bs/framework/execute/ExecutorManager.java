package nc.bs.framework.execute;

import java.util.List;

public interface ExecutorManager {
  /**
   * Values for the isOr argument of join: JOIN_OR waits until any item finishes, JOIN_AND until
   * none is still running.
   */
  public final static boolean JOIN_AND = false;
  public final static boolean JOIN_OR  = true;
  /**
   * 执行一个Runnable接口的实现。该方法不能保证执行的先后顺序，也不能保证执行耗时。
   * @param runnable Runnable接口的实现
   * @return RunnableItem
   * @throws ExecuteException
   * @throws IllegalArgumentException
   */
   RunnableItem startExecute(Runnable runnable) throws ExecuteException,
		IllegalArgumentException;

  /**
   * 针对多个线程进行至多join
   * @param items queue of runnableitem in join mode.
   * @param isOr <br> or-mode or and-mode, 
   * or-mode means at least one runnableitem has its state RunnableItem.FINISHED, 
   * and-mode means no runnableitem remains state RunnableItem.RUNNING
   * @param millis system millseconds to wait for the condition mentioned above
   */
   void join(List<RunnableItem> items, boolean isOr, long millis);
}
