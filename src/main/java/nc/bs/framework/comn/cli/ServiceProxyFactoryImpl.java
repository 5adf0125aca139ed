package nc.bs.framework.comn.cli;

import java.lang.reflect.Proxy;

/**
 * 创建远程服务的客户端代理。
 */
public class ServiceProxyFactoryImpl {

	/**
	 * @param itfs
	 *            代理实现的接口
	 * @param serverName
	 *            服务所在的服务器名
	 * @param url
	 *            服务器的分发URL
	 * @param module
	 *            模块名，可为null
	 * @param name
	 *            服务名
	 */
	public Object create(Class[] itfs, String serverName, String url,
			ClientCommunicator cc, String module, String name) {
		ClientProxyImpl handler = new ClientProxyImpl(url, cc, module, name);
		handler.setServer(serverName);
		return Proxy.newProxyInstance(itfs[0].getClassLoader(), itfs, handler);
	}
}
