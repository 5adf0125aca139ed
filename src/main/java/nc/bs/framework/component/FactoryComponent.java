package nc.bs.framework.component;

/**
 * 工厂组件
 */
public interface FactoryComponent extends Singleton {
   
	/**
	 * 返回组件实例
	 */
    Object getComponent() throws Exception;
}
