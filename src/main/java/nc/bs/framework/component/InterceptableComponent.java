/*
 * Callbacks around a method call: before it with the arguments, after it with the result to
 * return, and on failure.
 */
package nc.bs.framework.component;

import java.lang.reflect.Method;

/**
 * 可拦截的组件，在方法调用前、调用后及出错时回调<br>
 */
public interface InterceptableComponent {
	void preInvoke(Method method, Object[] objs);

	Object postInvoke(Method method, Object result);

	Throwable afterThrowing(Method method, Throwable throwable);
}
