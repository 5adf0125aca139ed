/*
 * Enhancer that wraps InterceptableComponent instances in a JDK dynamic proxy, so that calls go
 * through the hooks of InterceptInvocationHandler.
 */
package nc.bs.framework.enhancer;

import java.lang.reflect.Proxy;

import nc.bs.framework.component.InterceptableComponent;
import nc.bs.framework.core.Enhancer;
import nc.bs.framework.core.Meta;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.server.util.ServerConstants;
import nc.vo.jcom.util.ClassUtil;

public class InterceptorEnhancer implements Enhancer {
  public boolean accept(Meta meta, Object comp) {
    if (comp instanceof InterceptableComponent) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 此处为默认实现，处理InterceptableComponent接口的实现类
   */
  public Object enhance(Meta meta, Object comp) throws ComponentException {
    // The proxy implements the component's interfaces minus ServerConstants.excludes and uses the
    // component's class loader; null filters leave the filter set empty, so every proxied method
    // gets the hooks.
    return Proxy.newProxyInstance(comp.getClass().getClassLoader(), ClassUtil
        .getInterfaces(comp.getClass(),
            ServerConstants.excludes), new InterceptInvocationHandler(comp,
        null));
  }
}
