package nc.bs.framework.comn.cli;

import java.io.Serializable;

import nc.bs.framework.common.InvocationInfo;
import nc.bs.framework.exception.ConnectorException;

/**
 * 该接口用于客户端的动态代理，作向服务器发送请求/并返回结果的工作.
 * 
 */
public interface ClientCommunicator extends Serializable {
	/**
	 * 请求函数.
	 * 
	 * @param ii
	 * @param url
	 * 
	 * @return
	 * @throws ConnectorException
	 */
	public Object request(InvocationInfo ii, String url) throws ConnectorException;

}
