package nc.bs.framework.core;

import nc.bs.framework.exception.InstException;
import nc.bs.framework.naming.Context;

/**
 * 实例化器<br>
 */
public interface Instantiator{

	/**
	 * 用此实例化资源
	 */
	Object instantiate(Context ctx, String path, Object[] args) throws InstException;

}
