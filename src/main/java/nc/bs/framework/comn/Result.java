package nc.bs.framework.comn;

import java.io.Serializable;

/**
 * 远程调用的结果：返回值，或服务端抛出的异常。
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	public Object result;

	public Throwable appexception;
}
