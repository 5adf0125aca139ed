package nc.bs.framework.comn.cli;

import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.ConnectorException;

/**
 * 客户端解析：服务名为接口的全名，返回该接口的远程代理。
 */
public class RemoteResolverImpl implements RemoteResolver {

	private final ClientCommunicator cc;

	private final String dispatchURL;

	private final String module;

	public RemoteResolverImpl(ClientCommunicator cc, String dispatchURL,
			String module) {
		this.cc = cc;
		this.dispatchURL = dispatchURL;
		this.module = module;
	}

	public Object lookup(String name) throws ComponentException,
			ConnectorException {
		Class itf;
		try {
			itf = Class.forName(name, false, Thread.currentThread()
					.getContextClassLoader());
		} catch (ClassNotFoundException e) {
			throw new ComponentException(name, "no such service interface", e);
		}
		return new ServiceProxyFactoryImpl().create(new Class[] { itf },
				null, dispatchURL, cc, module, name);
	}
}
