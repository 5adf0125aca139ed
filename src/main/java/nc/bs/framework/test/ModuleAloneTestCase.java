/*
 * Base JUnit case that starts the business application server in the test JVM and gives subclasses
 * a locator bound to one module. setUp initializes the server with nc.server.location (default
 * "./"), ignores any failure from init, and starts the server on every call. It then asks
 * NCLocator for a ModuleNCLocator provider that targets getModule().
 */
package nc.bs.framework.test;

import java.util.Properties;

import junit.framework.TestCase;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.server.BusinessAppServer;

/**
 * <pre>
 * 
 *  ISV 模块化单超独立jvm开发测试用例父类。 
 *   
 *   使用方式：
 *       其他测试类继承这个类，启动然后就可以使用服务获取器获取需要的服务。 
 *       ModuleAloneTestCase 中提供了setUp()方法，子类可以进行覆盖。
 *     
 * </pre>
 */

public class ModuleAloneTestCase extends TestCase {
	protected BusinessAppServer server;
	protected NCLocator locator;

	protected void setUp() throws Exception {
		// 获取服务启动
		server = BusinessAppServer.getInstance();
		
		// 初始化失败（如已初始化）时忽略错误，继续启动
		try {
			Properties props = new Properties();
			props.put("nc.server.location", System.getProperty("nc.server.location", "./"));
			server.init(props);
		} catch (Throwable thr) {

		}
		
		server.start();
		
		//在这里动态的指定模块化lookup实现
		Properties locatorProps = new Properties();
		// If nc.module is unset, getModule returns null, and Properties.setProperty throws
		// NullPointerException on a null value.
		locatorProps.setProperty("nc.targetModule", getModule());
		locatorProps.setProperty("nc.locator.provider", "nc.bs.framework.server.ModuleNCLocator");
		locator = NCLocator.getInstance(locatorProps);
	}

	/**
	 * 获取当前测试用例的模块名字，默认取系统参数nc.module，子类可覆盖
	 */
	protected String getModule() {
		return System.getProperty("nc.module");
	}
}
