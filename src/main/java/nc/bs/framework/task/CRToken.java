package nc.bs.framework.task;

import java.io.Serializable;

/**
 * A slot held for one task of a type, by the host and user that acquired it.
 */
public class CRToken
  implements Serializable
{
  /**
   * Kept at 1 so stored tokens stay readable while the fields do not change.
   */
  private static final long serialVersionUID = 1L;
  private String taskId;
  private String host;
  private String userId;
  private String taskType;

  /**
   * Fields are set only here, so a token never changes after construction.
   */
  public CRToken(String taskId, String host, String userId, String taskType)
  {
    this.taskId = taskId;
    this.host = host;
    this.userId = userId;
    this.taskType = taskType;
  }

  public String getTaskId() {
    return this.taskId;
  }

  public String getHost() {
    return this.host;
  }

  public String getUserId() {
    return this.userId;
  }

  public String getTaskType() {
    return this.taskType;
  }
}
