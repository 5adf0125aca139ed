/*
 * Service handler that finds its target object in a per-thread map keyed by service name. The
 * constructor stores the object only in the constructing thread's map, so getBServiceEJB on
 * another thread returns null unless that thread also built a handler for the same name. A later
 * handler with the same name in one thread replaces the earlier object.
 */
package nc.bs.framework.ejb;

import java.util.HashMap;
import java.util.Map;

import nc.bs.framework.naming.Context;

public class EJBServiceHandler extends AbstractEJBServiceHandler{
  Context ctx;

  // per-thread cache of service objects, keyed by service name
  private static final ThreadLocal<Map<String, Object>> cachedBServices = new ThreadLocal<Map<String, Object>>() {
    @Override
    protected Map<String, Object> initialValue() {
      return new HashMap<String, Object>(512);
    }
  };

  public EJBServiceHandler(String name, Object ejb, Context ctx) {
    super(name);
    this.ctx = ctx;
    // Stores into the current thread's map, which initialValue creates empty on first access.
    cacheEJB(name, ejb);
  }
  
  private static void cacheEJB(String name, Object ejb) {
    Map<String, Object> tempMap = cachedBServices.get();
    tempMap.put(name, ejb);
  }

  @Override
  protected Object getBServiceEJB() {
    Map<String, Object> tempMap = cachedBServices.get();
    return tempMap.get(name);
  }

  @Override
  protected void removeBServiceEJB(Object bsEJB) {
  }

}
