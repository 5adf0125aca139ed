/*
 * Wraps a target in a JDK dynamic proxy for one interface, so every call passes through an
 * InterceptableComponent before and after it reaches the target.
 */
package nc.bs.framework.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import nc.bs.framework.component.InterceptableComponent;

public class InterceptorUtil {

  /**
   * <&&生成被拦截的对象
   * 
   * @param target 原对象
   * @param intfClass 拦截器对象使用的目标类接口
   * @param interceptor 拦截器
   * @return 生成带拦截功能的对象
   * 
   */
  @SuppressWarnings("unchecked")
  public static <T> T makeIntercepted(final Object target, final Class<T> intfClass,
      final InterceptableComponent interceptor) {
    final InvocationHandler h = new InvocationHandler() {

      // The order is preInvoke, the reflective call, then postInvoke. A throw from the target,
      // wrapped in InvocationTargetException, or from postInvoke goes to afterThrowing, whose
      // returned Throwable is rethrown. A throw from preInvoke bypasses afterThrowing.
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        interceptor.preInvoke(method, args);
        try {
          Object result = method.invoke(target, args);// 调用方法
          interceptor.postInvoke(method, result);
          return result;
        }
        catch (Throwable thr) {

          throw interceptor.afterThrowing(method, thr);
        }

      }

    };

    final ClassLoader loader = target.getClass().getClassLoader();
    // intfClass must be an interface, since Proxy implements only interfaces.
    final Class<?>[] classes = new Class[] { intfClass };

    return (T) Proxy.newProxyInstance(loader, classes, h);
  }
}
