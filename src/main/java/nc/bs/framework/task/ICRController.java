/*
 * Declares the token-based limit on concurrent tasks per type. Callers pair acquireToken with
 * releaseToken, can release all tokens of a host or user at once, and can query live tokens by
 * host, user or type.
 */
package nc.bs.framework.task;

import java.util.Collection;
import java.util.Set;

public abstract interface ICRController
{
  public abstract CRToken acquireToken(String taskType);

  public abstract void releaseToken(CRToken token);

  public abstract boolean isRestricted(String type);

  public abstract int releaseHostTokens(String host);

  public abstract int releaseUserTokens(String userId);

  public abstract Collection<CRToken> queryHostTokens(String host);

  public abstract Collection<CRToken> queryUserTokens(String userId);

  public abstract Collection<CRToken> queryTypeTokens(String type);

  public abstract Set<String> queryRestrictedTypes();
}
