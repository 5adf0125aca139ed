package nc.bs.framework.mx;

import java.io.Serializable;

/**
 * Serializable because MxServlet writes the entry straight to the response with
 * ObjectOutputStream.
 */
public interface IEntry extends Serializable{
	/**
	 * 获取监控信息
	 * @return 监控信息
	 */
	String getMessage();
	
	/**
	 * 保留后台的监控信息标志
	 * @return true=保留， false=不保留
	 */
	boolean reserve();
}
