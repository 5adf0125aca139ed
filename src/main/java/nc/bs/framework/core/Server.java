package nc.bs.framework.core;

import java.net.URL;
import java.util.Properties;

import nc.bs.framework.core.conf.Configuration;

/**
 * server提供系统级别的服务,server同时也是bean的容器.
 * 
 */

// 服务器接口
public interface Server extends LifeCycle {

	/**
	 * 获取服务器的名称
	 */
	String getServerName();

	/** 获取服务缓存 */
	ServiceCache getServiceCache();

	/** 获取配置实例 */
	Configuration getConfiguration();

	/**
	 * 获取jndi上下文服务，在服务器范围内，通过该服务获取jndi资源
	 */
	JndiContext getJndiContext();

	/** 获取部署器 */
	Deployer getDeployer();

	/**
	 * 初始化server，由于server可能不一定是服务器， 因此需要用户自己初始化必要的参数
	 */
	void init(Properties properties);

	/**
	 * 销毁服务器，释放资源 撤销server上启动了的后台服务线程将要清理掉，释放资源
	 */
	void destroy();

	/** 获取监测器实例 */
	Monitor getMonitor();
	
	/** 获取jmx服务*/
	JmxService getJmxService();

	/** 获取系统模式 */
	Mode getMode();
	
	
	/** 添加容器*/
	void addContainer(Container con);
	
	/**
	 * 移除容器
	 */
	Container removeContainer(URL configUrl);
	
	/**
	 * 移除容器
	 * @param conName
	 * @return
	 */
	Container removeContainer(String conName);
	/**
	 * Containers can be looked up or removed by configuration URL or by name.
	 */
	Container getContainer(URL configUrl);
	/**
	 * @param conName
	 * @return
	 */
	Container getContainer(String conName);
	Container[] getContainers();
	

}
