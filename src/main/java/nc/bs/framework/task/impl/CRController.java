/*
 * Enforces a per-task-type cap on concurrently running tasks by handing out tokens. Limits come
 * from a RestrictionManager. For limited types, each issued token is kept in tokens under its task
 * id and counted per type in currentNums, and both maps are changed only while lock is held.
 * releaseToken and the bulk host and user releases remove a stored token and decrement its type's
 * count, which frees a slot for the next acquireToken.
 */
package nc.bs.framework.task.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.task.CRToken;
import nc.bs.framework.task.ICRController;
import nc.bs.framework.task.RestrictionVO;
import nc.vo.jcom.lang.StringUtil;

public class CRController
  implements ICRController
{
  private RestrictionManager rMgr = new RestrictionManager();

  /**
   * Live tokens of restricted types only, keyed by task id.
   */
  private Map<String, CRToken> tokens = new HashMap<>();
  /**
   * Per-type count of live tokens; getCurrentNum creates an entry at 0 the first time a type is
   * acquired.
   */
  private Map<String, Integer> currentNums = new HashMap<>();
  private final ReentrantLock lock = new ReentrantLock();

  public CRToken acquireToken(String taskType) {
    if (taskType == null) return null;
    CRToken token = null;
    String taskId = newTaskId();
    String userCode = InvocationInfoProxy.getInstance().getUserCode();
    String host = InvocationInfoProxy.getInstance().getClientHost();

    // Unrestricted types get a token that is neither stored nor counted, so releasing it later
    // does nothing.
    if (isRestricted(taskType)) {
      RestrictionVO rv = this.rMgr.getRestriction(taskType);
      lock.lock();
      try {
        // The count is read and raised under one lock, so two callers cannot both take the last
        // slot. For example, with maxConcurrent 2 and 2 live tokens, 2 <= 2 holds and null is
        // returned.
        int currentNum = getCurrentNum(taskType);
        if (rv.getMaxConcurrent() <= currentNum) return null;
        token = new CRToken(taskId, host, userCode, taskType);
        this.tokens.put(taskId, token);
        // getCurrentNum has already put a 0 entry for a new type, so this get finds a value.
        this.currentNums.put(taskType, this.currentNums.get(taskType).intValue() + 1);
      } finally {
        lock.unlock();
      }
      return token;
    }
    token = new CRToken(taskId, host, userCode, taskType);
    return token;
  }

  public boolean isRestricted(String type)
  {
    return this.rMgr.isRestricted(type);
  }

  private static String newTaskId() {
    // The id is the decimal string of the current millisecond plus the absolute value of a random
    // long.
    return String.valueOf(System.currentTimeMillis() + Math.abs(new Random().nextLong()));
  }

  public void releaseToken(CRToken token) {
    if ((token == null) || (token.getTaskId() == null)) return;
    // Tokens of unrestricted types were never stored, so there is nothing to remove or count down.
    if ((token.getTaskType() == null) || (!isRestricted(token.getTaskType()))) return;
    String userId = InvocationInfoProxy.getInstance().getUserCode();
    String host = InvocationInfoProxy.getInstance().getClientHost();
    lock.lock();
    try {
      if ((this.tokens == null) || (this.tokens.size() < 1)) return;
      CRToken delToken = this.tokens.get(token.getTaskId());
      if (delToken == null) return;
      // only the caller that holds the token (same host and user) may release it
      if ((host == null) ? (delToken.getHost() != null) : (!host.equals(delToken.getHost())))
        return;
      if ((userId == null) ? (delToken.getUserId() != null) : (!userId.equals(delToken.getUserId())))
        return;
      this.tokens.remove(delToken.getTaskId());
      // The count is keyed by the stored token's type, not by the type of the token passed in.
      this.currentNums.put(delToken.getTaskType(), this.currentNums.get(delToken.getTaskType()).intValue() - 1);
    }
    finally
    {
      lock.unlock();
    }
  }

  /**
   * The query and the removal take the lock separately; a token released in between is already
   * gone from tokens and is not counted down again.
   */
  public int releaseHostTokens(String host) {
    Collection<CRToken> delTokens = queryHostTokens(host);
    if ((delTokens == null) || (delTokens.size() < 1)) {
      // -1 means no token matched. Otherwise the size of the queried collection is returned, which
      // can include a token another caller released in between.
      return -1;
    }
    lock.lock();
    try {
      for (CRToken delToken : delTokens) {
        if (this.tokens.remove(delToken.getTaskId()) != null)
          this.currentNums.put(delToken.getTaskType(), this.currentNums.get(delToken.getTaskType()).intValue() - 1);
      }
    }
    finally {
      lock.unlock();
    }
    return delTokens.size();
  }

  public int releaseUserTokens(String userId) {
    // Same as releaseHostTokens, selecting by user id instead of host.
    Collection<CRToken> delTokens = queryUserTokens(userId);
    if ((delTokens == null) || (delTokens.size() < 1)) {
      return -1;
    }
    lock.lock();
    try {
      for (CRToken delToken : delTokens) {
        if (this.tokens.remove(delToken.getTaskId()) != null)
          this.currentNums.put(delToken.getTaskType(), this.currentNums.get(delToken.getTaskType()).intValue() - 1);
      }
    }
    finally {
      lock.unlock();
    }
    return delTokens.size();
  }

  private int getCurrentNum(String type)
  {
    if ((this.tokens == null) && (this.tokens.size() < 1))
      return 0;
    if (this.currentNums.containsKey(type)) {
      return this.currentNums.get(type).intValue();
    }
    this.currentNums.put(type, 0);
    return 0;
  }

  public Collection<CRToken> queryHostTokens(String host)
  {
    List<CRToken> queryTokens = new ArrayList<>();
    // An empty host gives an empty list. The result is always a new list, so callers can change it
    // without touching tokens.
    if (StringUtil.isEmpty(host)) return queryTokens;
    lock.lock();
    try {
      if (this.tokens == null) {
        return queryTokens;
      }
      Iterator<Map.Entry<String, CRToken>> iter = this.tokens.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, CRToken> pairs = iter.next();
        CRToken delToken = pairs.getValue();
        if (host.equals(delToken.getHost())) {
          queryTokens.add(delToken);
        }
      }
    }
    finally
    {
      lock.unlock();
    }
    return queryTokens;
  }

  public Collection<CRToken> queryTypeTokens(String type)
  {
    List<CRToken> queryTokens = new ArrayList<>();
    if (StringUtil.isEmpty(type)) return queryTokens;
    lock.lock();
    try {
      if (this.tokens == null) {
        return queryTokens;
      }
      Iterator<Map.Entry<String, CRToken>> iter = this.tokens.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, CRToken> pairs = iter.next();
        CRToken delToken = pairs.getValue();
        if (type.equals(delToken.getTaskType())) {
          queryTokens.add(delToken);
        }
      }
    }
    finally
    {
      lock.unlock();
    }

    return queryTokens;
  }

  public Collection<CRToken> queryUserTokens(String userId)
  {
    List<CRToken> queryTokens = new ArrayList<>();
    if (StringUtil.isEmpty(userId)) return queryTokens;
    lock.lock();
    try {
      if (this.tokens == null) {
        return queryTokens;
      }
      Iterator<Map.Entry<String, CRToken>> iter = this.tokens.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, CRToken> pairs = iter.next();
        CRToken delToken = pairs.getValue();
        if (userId.equals(delToken.getUserId())) {
          queryTokens.add(delToken);
        }
      }
    }
    finally
    {
      lock.unlock();
    }
    return queryTokens;
  }

  public Set<String> queryRestrictedTypes()
  {
    Set<String> types = new HashSet<>();
    // Returns a copy of the configured type names, taken from the manager's map, which loads the
    // file on first use.
    types.addAll(this.rMgr.getRestrictionMap().keySet());
    return types;
  }
}
