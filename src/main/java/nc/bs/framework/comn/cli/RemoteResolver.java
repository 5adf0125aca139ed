/*
 * Contract for turning a component name into a client-side object; ClientNCLocator delegates its
 * lookups here.
 */
package nc.bs.framework.comn.cli;

import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.exception.ConnectorException;

/**
 * 客户端解析代理接口
 * 
 */
public interface RemoteResolver {
	
	public Object lookup(String name) throws ComponentException, ConnectorException;
}
