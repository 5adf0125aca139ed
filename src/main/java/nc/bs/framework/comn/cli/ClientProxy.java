package nc.bs.framework.comn.cli;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;

/**
 * 该接口用于客户端的动态代理，作向服务器发送请求/并返回结果的工作.
 * 
 */
public interface ClientProxy extends InvocationHandler, Serializable {

}
