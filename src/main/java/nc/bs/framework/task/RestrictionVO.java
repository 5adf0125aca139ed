package nc.bs.framework.task;

import java.io.Serializable;

/**
 * One configured limit: at most maxConcurrent tokens may be held for taskType.
 */
public class RestrictionVO
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String taskType;
  private int maxConcurrent;

  public RestrictionVO()
  {
  }

  /**
   * t is the task type and m the concurrency limit.
   */
  public RestrictionVO(String t, int m)
  {
    this.taskType = t;
    this.maxConcurrent = m;
  }

  public int getMaxConcurrent() {
    return this.maxConcurrent;
  }

  public void setMaxConcurrent(int maxConcurrent) {
    this.maxConcurrent = maxConcurrent;
  }

  public String getTaskType() {
    return this.taskType;
  }

  public void setTaskType(String taskType) {
    this.taskType = taskType;
  }
}
