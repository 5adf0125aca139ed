/*
 * Proxy handler that calls the wrapped component's method reflectively. When the component
 * implements InterceptableComponent, the call is surrounded by its preInvoke and postInvoke hooks,
 * and any thrown exception is routed through afterThrowing. Method names in the filter set skip
 * the pre and post hooks but still run, and still go through afterThrowing on failure.
 */
package nc.bs.framework.enhancer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashSet;

import nc.bs.framework.component.InterceptableComponent;

public class InterceptInvocationHandler implements InvocationHandler {
  private Object comp = null;
  LinkedHashSet<String> methodFilters;
  private boolean isInterceptable = false;

  public InterceptInvocationHandler(Object comp) {
    this.comp = comp;
    if (comp instanceof InterceptableComponent) {
      isInterceptable = true;
    }
    methodFilters = new LinkedHashSet<String>();
    // methodFilters中默认只放preInvoke和postInvoke这两个特殊方法，它们不被拦截
    methodFilters.add("preInvoke");
    methodFilters.add("postInvoke");
  }

  /**
   * Unlike the one-argument constructor, this one does not add preInvoke and postInvoke to the
   * filters; a null collection leaves the set empty.
   */
  public InterceptInvocationHandler(Object comp, Collection<String> filters) {
    this.comp = comp;
    if (comp instanceof InterceptableComponent) {
      isInterceptable = true;
    }
    methodFilters = new LinkedHashSet<String>();
    if (filters != null) {
      methodFilters.addAll(filters);
    }
  }

  public Object invoke(Object proxy, Method method, Object[] args)
      throws Throwable {
    //此处为默认实现，处理InterceptableComponent接口的实现类
    boolean isMethodInterceptable = true;
    // Filtering is by name only, so every overload of a filtered name skips the hooks.
    if (methodFilters.contains(method.getName())) {
      isMethodInterceptable = false;
    }
    if (isInterceptable && isMethodInterceptable) {
      ((InterceptableComponent) comp).preInvoke(method, args);
    }
    Object result = null;
    try {
      result = method.invoke(comp, args);
    } catch (InvocationTargetException exp) {
      if (!isInterceptable) {
        throw exp.getTargetException();
      }
      // The exception that afterThrowing returns is the one thrown, so the component can replace
      // or translate the original.
      throw ((InterceptableComponent) comp).afterThrowing(method, exp
          .getTargetException());
    }
    if (isInterceptable && isMethodInterceptable) {
      // The value postInvoke returns replaces the result; postInvoke is not reached when the
      // method throws.
      result = ((InterceptableComponent) comp).postInvoke(method, result);
    }
    return result;
  }
}
