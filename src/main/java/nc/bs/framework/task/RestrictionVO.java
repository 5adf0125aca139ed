/*
 * One concurrency limit, made of a task type and the most tasks of that type allowed at once. The
 * XML loader uses the no-argument constructor and setters, so maxConcurrent stays 0 when the
 * attribute is absent.
 */
package nc.bs.framework.task;

import java.io.Serializable;

public class RestrictionVO
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String taskType;
  private int maxConcurrent;

  public RestrictionVO()
  {
  }

  public RestrictionVO(String taskType, int maxConcurrent)
  {
    this.taskType = taskType;
    this.maxConcurrent = maxConcurrent;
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
