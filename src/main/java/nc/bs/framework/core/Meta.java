package nc.bs.framework.core;

import nc.bs.framework.exception.ComponentException;

/**
 * Meta描述了bean的元数据模型.<br>
 * <p>
 * provide bean's meta model
 * </p>
 * 
 */
// 描述组件原数据模型比如可以创建该组件的工厂，组件的接口组件是否active是否单例
public interface Meta extends Priority{

	/**
	 * bean的名称
	 */
	String getName();

	/**
	 * bean是否是单例对象.
	 */
	boolean isSingleton();

	/**
	 * 获取实例，多线程环境下,对于单例对象则不能同步产生对象，否则可能造成极大的性能问题.<br>
	 * </p>
	 * 
	 * @throws ComponentException
	 */
	Instantiator getInstantiator() throws ComponentException;

	/**
	 * bean的导出接口列表,客户端通过接口名称或者类型进行查找
	 */
	Class<?>[] getInterfaces();

	/**
	 * bean是否处于激活状态 处于非激活状态,该组件不会起到任何作用.<br>
	 */
	boolean isActive();

	/**
	 * bean别名，以便其他客户端通过不同的名称来查找.
	 */
	String[] getAlias();

	/**
	 * bean所在container.
	 */
	GenericContainer<?> getContainer();

	/**
	 * bean的扩展处理器
	 */
	ExtensionProcessor[] getExtensionProcessors();

	/**
	 * 获取增强管理器.
	 */
	EnhancerManager getEnhancerManager();

	/**
	 * 设置增强管理器.
	 */
	void setEnhancerManager(EnhancerManager emanager);

	/** 容器是否需要增强*/
	boolean needContainerEnhance();

}
