package nc.bs.framework.core;

/**
 * 创建组件元数据的构建器<br>
 */
public interface Builder extends LightBuilder {
	
	/**
	 * 设置名称
	 * @param name
	 * @return
	 */
    Builder name(String name);
    
    /**
     * Additional name the component can be found under.
     */
    Builder alias(String alias);

    /**
     * 设置导出方式
     * 
     * @param clazz
     * @return
     */
    Builder export(Class<?> clazz);
    
    Builder export(Class<?>[] clazz);
    
    Builder export(String exportString);
    
    Builder export(String[] exportString);
    
    Builder toClass(String clsName);
    
    /**
     * 设置组件目标
     * @param clz
     * @return
     */
    Builder to(Class<?> clz);
    
    /**
     * 设置组件实例目标
     * @param obj
     * @return
     */
    Builder to(Object obj);
    
	/**
	 * 设置作用范围
	 * 
	 * @see Scope
	 * @param scope
	 * @return
	 */
    Builder scope(Scope scope);

	/**
	 * 设置是否公用
	 * 
	 * @param _public
	 * @return
	 */
    Builder asPublic(boolean _public);

	/**
	 * 设置是否远程可用
	 * 
	 * @param remote
	 * @return
	 */
    Builder asRemote(boolean remote);
    
    /**
     * Location the component is bound at.
     */
    Builder at(String url);

	/**
	 * 绑定到当前容器
	 */
    void bindin();
    
    /**
     * dep as given is passed to binding; bindin() is the form without it.
     */
    void bindin(boolean dep);

	/**
	 * 设置优先级
	 * 
	 * @param pri
	 * @return
	 */
    Builder pri(int pri);
    
}
