package nc.bs.framework.comn.serv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务调用的处理接口<br>
 * 
 */
public interface ServiceHandler {
	/**
	 * 执行方法调用
	 * 
	 * @param req
	 *            包含方法、方法参数等
	 * @param res
	 *            相应的结果会写到该对象中
	 * @throws Throwable
	 */
	public void execCall(HttpServletRequest req, HttpServletResponse res)
			throws Throwable;

}
