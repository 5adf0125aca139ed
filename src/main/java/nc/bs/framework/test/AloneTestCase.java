/*
 * Base JUnit case that runs the business application server inside the test JVM and gives
 * subclasses a service locator. setUp starts the shared server only while it is still in NOT_INIT
 * state: it sets outjavaee mode and takes the location from the nc.server.location property,
 * defaulting to "./". tearDown stops the server after each test.
 */
package nc.bs.framework.test;

import java.util.Properties;

import junit.framework.TestCase;

import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.State;
import nc.bs.framework.server.BusinessAppServer;

/**
 * <pre>
 * 
 *  ISV 单超独立jvm开发测试用例父类。 
 *   
 *   使用方式：
 *       其他测试类继承这个类，启动然后就可以使用服务获取器获取需要的服务。 
 *       AloneTestCase 中提供了setUp() tearDown()方法，子类可以进行覆盖。
 *   
 *   使用注意：
 *     服务以 outjavaee 模式在当前jvm中启动。
 *     
 * </pre>
 */

public class AloneTestCase extends TestCase {
	protected BusinessAppServer server;
	protected NCLocator locator;

	protected void setUp() throws Exception {
  
		// 获取服务启动
		server = BusinessAppServer.getInstance();
		if (server.getState() == State.NOT_INIT) {
			Properties props = new Properties();
			props.put("nc.server.location", System.getProperty(
					"nc.server.location", "./"));
			props.put("nc.server.mode", "outjavaee");
			server.init(props);
			server.start();
		}
		locator =NCLocator.getInstance();

	}

	protected void tearDown() throws Exception {

		// 关闭服务
		server.stop();
		locator = null;
	}

	public NCLocator getLocator() {
		return locator;
	}
    
	public BusinessAppServer getServer() {
		return server;
	}

	
}
