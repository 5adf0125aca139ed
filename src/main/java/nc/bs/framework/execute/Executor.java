package nc.bs.framework.execute;

import java.util.ArrayList;
import java.util.List;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.mx.thread.ThreadTracer;
import nc.bs.logging.Log;

/**
 * This class represents a discrete thread of execution.
 * 
 */
public class Executor implements Runnable {
  /**
   * Returned by getStatus when no RunnableItem exists; it differs from every RunnableItem status.
   */
  private final static int INVALID_STATUS = -1;
  /**
   * The number used to generate the name of anonymous executors.
   */
  private static int executorNumber = 0;

  /*
   * Generate a name for executors that do not have one. Executor-n, where n is
   * a sequence number.
   */
  private static synchronized String nextExecutorName() {
    // Synchronized so concurrent constructors never share a number: Executor-0, Executor-1, and so
    // on.
    return "Executor-" + executorNumber++;
  }

  Log logger = Log.getInstance(Executor.class);

  /* What will be run. */
  private Runnable target;

  /*
   * Executors are always named, to help differentiate them from others. Every
   * name is represented by a char array.
   */
  private char name[];

  private Thread thread;

  /**
   * Allocates a new <code>Executor</code> object with a generated name and no
   * target.
   */
  public Executor() {
    init(null, nextExecutorName());
  }

  /**
   * Allocates a new <code>Executor</code> object with a generated name.
   * 
   * @param target
   *          the object whose <code>run</code> method is invoked when this
   *          executor is started. If <code>null</code>, this executor's run
   *          method is invoked.
   */
  public Executor(Runnable target) {
    init(target, nextExecutorName());
  }

  /**
   * Allocates a new <code>Executor</code> object.
   * 
   * @param target
   *          the object whose <code>run</code> method is invoked when this
   *          executor is started. If <code>null</code>, this executor's run
   *          method is invoked.
   * @param name
   *          the name of the new executor
   */
  public Executor(Runnable target, String name) {
    init(target, name);
  }

  public Executor(String name) {
    init(null, name);
  }

  /**
   * Initializes an executor.
   * 
   * @param target
   *          the object whose <code>run</code> method is invoked when this
   *          executor is started. If <code>null</code>, this executor's run
   *          method is invoked.
   * @param name
   *          the name of the new executor
   */
  private void init(Runnable target, String name) {
    this.target = target;
    // A null name throws NullPointerException here.
    this.name = name.toCharArray();
  }

  /**
   * If this executor was constructed using a separate <code>Runnable</code> run
   * object, then that <code>Runnable</code> object's <code>run</code> method is
   * called; otherwise, this method does nothing and returns.
   * 
   */
  public void run() {
    // A null target makes run do nothing unless a subclass overrides it.
    if (target != null) {
      // ThreadTracer / JMX for server
      if (RuntimeEnv.getInstance().isThreadRunningInServer()) {
        // Monitoring starts only for server threads, and the finally ends it even when target.run
        // throws.
        ThreadTracer.getInstance().startThreadMonitor(getName(), null, null);
      }
      try {
        target.run();
      } finally {
        // end ThreadTracer
        if (RuntimeEnv.getInstance().isThreadRunningInServer()) {
          ThreadTracer.getInstance().endThreadMonitor();
        }
      }
    }
  }
  
  private RunnableItem runnableItem = null;

  /**
   * Starts this executor by handing it to the <code>ExecutorManager</code>,
   * which will invoke the executor's <code>run</code> method.
   */
  public final void start() {
    try {
      // The manager runs the work, not a new Thread; the wrapper records the worker thread for
      // getAssociatedThread.
      runnableItem = ExecutorManagerFactory.getManager().startExecute(
          new Runnable() {
            public void run() {
              thread = Thread.currentThread();
              Executor.this.run();
              // Cleared only on a normal return; if run throws, thread keeps the worker reference.
              thread = null;
            }
          });
    } catch (IllegalArgumentException e) {
      // Scheduling failures are only logged; runnableItem keeps its previous value, null on a
      // first start.
      logger.error(e.getMessage(), e);
    } catch (ExecuteException e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Joins with this <code>Executor</code> and wait forever.
   */
  public void join() {
    join(0);
  }

  public void join(long timeout) {
    // Returns at once if start never produced an item. OR mode on a one-item list waits for this
    // executor alone.
    if(this.runnableItem!=null){
      List<RunnableItem> runnableItems = new ArrayList<RunnableItem>();
      runnableItems.add(runnableItem);
      ExecutorManagerFactory.getManager().join(runnableItems,ExecutorManager.JOIN_OR,timeout);
    }
  }

  /**
   * Sets this executor's name to the String argument. The name argument is first
   * converted into a character array and then assigned to this executor's name.
   * 
   * @param name
   *          this executor's new name.
   */
  public final void setName(String name) {
    // A null name throws NullPointerException.
    this.name = name.toCharArray();
  }

  /**
   * Returns the name of this executor. The name is returned as a String.
   * 
   * @return this executor's name.
   */
  public final String getName() {
    return String.valueOf(name);
  }

  /**
   * Returns the status of this executor, or <code>INVALID_STATUS</code> if it
   * has not been started.
   * 
   * @return int
   */
  public int getStatus() {
    // No item exists before start or after a failed first start.
    if (this.runnableItem != null) {
      return this.runnableItem.getStatus();
    } else {
      return INVALID_STATUS;
    }
  }

  /**
   * Returns a string representation of this executor, including the executor's
   * name.
   * 
   * @return a string representation of this executor.
   */
  public String toString() {
    return "Executor[ " + getName() + " ]";
  }

  /**
   * Sleeps the calling thread, whichever executor it is called through.
   */
  public static void sleep(long millis) throws InterruptedException {
    Thread.sleep(millis);
  }

  public static void sleep(long millis, int nanos) throws InterruptedException {
    Thread.sleep(millis,nanos);
  }

  public Thread getAssociatedThread() {
    // Null before the work starts and after it returns normally.
    return thread;
  }

}
