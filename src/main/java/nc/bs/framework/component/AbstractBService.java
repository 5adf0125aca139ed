/*
 * Logs entry, exit with elapsed milliseconds, and unchecked failures around each intercepted call.
 * preInvoke saves the start time in a per-thread slot that postInvoke and afterThrowing read.
 * Those two therefore expect preInvoke to have run first on the same thread.
 */
package nc.bs.framework.component;

import java.lang.reflect.Method;

import nc.bs.logging.Logger;

/**
 * 业务服务基类，在调用前后输出日志<br>
 * 
 * @see nc.bs.framework.component.AbstractContextAwareComponent
 */
public abstract class AbstractBService extends AbstractContextAwareComponent
		implements IBService, InterceptableComponent {

	/**
	 * The start time of the calling thread's call, so overlapping calls keep their own.
	 */
	ThreadLocal<Long> startTime = new ThreadLocal<Long>();

	/**
	 * @see nc.bs.framework.component.InterceptableComponent#preInvoke(java.lang.reflect.Method,
	 *      java.lang.Object[])
	 */
	public void preInvoke(Method method, Object[] objs) {
		if (Logger.isInfoEnabled()) {
			// The logged name is the class name followed directly by the declaring class name,
			// with no separator.
			Logger.info(
					"enter: " + this.getClass().getName()
							+ method.getDeclaringClass().getName());
		}
		startTime.set(System.currentTimeMillis());
	}

	public Object postInvoke(Method method, Object result) {
		if (Logger.isInfoEnabled()) {
			Logger.info("levave: " + this.getClass().getName()
					+ method.getDeclaringClass().getName() + ":"
					+ (System.currentTimeMillis() - startTime.get()));
		}
		return result;
	}

	/**
	 * @see nc.bs.framework.component.InterceptableComponent#afterThrowing(java.lang.reflect.Method,
	 *      java.lang.Throwable)
	 */
	public Throwable afterThrowing(Method method, Throwable throwable) {
		// Checked exceptions pass through without being logged.
		if (throwable instanceof RuntimeException || throwable instanceof Error) {
			Logger.error("Encount error and leave: "
					+ this.getClass().getName()
					+ method.getDeclaringClass().getName() + ":"
					+ (System.currentTimeMillis() - startTime.get()), throwable);
		}
		// Hands back the same throwable, unchanged.
		return throwable;
	}

}
