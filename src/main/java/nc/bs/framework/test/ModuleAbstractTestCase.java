package nc.bs.framework.test;

/**
 * <pre>
 * 
 *  ISV 模块化开发测试用例父类。 
 *   
 *   使用方式：
 *       其他测试类继承这个类，启动有容器之后就可以使用服务获取器获取需要的服务。 
 *       ModuleAbstractTestCase 中提供了setUp() tearDown()方法，子类可以进行覆盖。
 *   
 *   使用注意：
 *     模块名可以通过系统参数 nc.module="模块名字" 传递。
 *  
 * </pre>
 */
public class ModuleAbstractTestCase extends AbstractTestCase
{
	/**
	 * 获取当前测试用例的模块名字，默认取系统参数nc.module，子类可覆盖
	 */
	protected String getModule() {
		return System.getProperty("nc.module");
	}
	
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		
		// nc.module must be set: Properties.setProperty throws NullPointerException on a null
		// value.
		props.setProperty("nc.targetModule", getModule());
	}
}
