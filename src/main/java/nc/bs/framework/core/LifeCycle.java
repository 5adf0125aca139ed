package nc.bs.framework.core;

// 生命周期
public interface LifeCycle {

	/**
	 * 生命周期开始
	 */
	void start() throws Exception;

	/**
	 * 生命周期结束
	 */
	void stop() throws Exception;

	/**
	 * 添加生命周期监听器
	 */
	void addLifecycleListener(LifycycleListener listener);
	/**
	 * 删除生命周期监听器
	 */
	void removeLifecycleListener(LifycycleListener listener);

}
