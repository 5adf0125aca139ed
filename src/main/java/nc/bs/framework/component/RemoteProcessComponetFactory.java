/*
 * Declares four argument-free hooks, except postErrorProcess, which receives the failed call's
 * cause.
 */
package nc.bs.framework.component;

/**
 * 远程调用前后处理的集合：分发远程调用时在调用前、调用后和出错时调用。
 */
public interface RemoteProcessComponetFactory {

	void preProcess();

	void postProcess();

	void postErrorProcess(Throwable cause);

	/**
	 * 清除当前线程登记的处理。
	 */
	void clearThreadScopePostProcess();
}
