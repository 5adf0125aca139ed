/*
 * NCLocator for the managed server side that forwards lookups and name listings to the
 * BusinessAppServer's remote context. That context is fetched in init, which must run first,
 * because the delegate is null until then.
 */
package nc.bs.framework.server;

import java.util.Properties;

import nc.bs.framework.common.ComponentMetaVO;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.Resolvable;
import nc.bs.framework.exception.ComponentException;
import nc.bs.framework.naming.ListableContext;
import nc.bs.logging.Logger;

/**
 * bs.bs.frame受管环境中的NCLocator实现。
 */
public class RemoteNCLocator extends NCLocator implements ListableContext {
	ListableContext listableContext = null;

	/**
	 * RemoteNCLocator 默认构造方法。
	 */
	public RemoteNCLocator() {
		super();
	}

	protected void init(Properties env) {
		listableContext = BusinessAppServer.getInstance().getRemoteContext();
	}

	/**
	 * A Resolvable result means the component is still being built. The lookup is retried up to
	 * three times with a 3 ms sleep before each, so at most four lookups and about 9 ms of
	 * waiting, then ComponentException is thrown. An interrupt restores the flag, so later sleeps
	 * fail at once and the remaining rounds pass without new lookups.
	 */
	public Object lookup(String name) throws ComponentException {
		Object obj = listableContext.lookup(name);
		int i = 0;
		while (i < 3 && obj instanceof Resolvable) {
			try {
				Logger.warn("wait componet construct finished:" + name);
				Thread.sleep(3);
				obj = listableContext.lookup(name);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			i++;
		}
		if (obj instanceof Resolvable) {
			throw new ComponentException(name, " component now is constructing...");
		}
		return obj;
	}

	public String[] listNames() {
		return listableContext.listNames();
	}

	/**
	 * 返回指定的接口类型的组件名称
	 * @param intfClazz 接口类型
	 * @return 组件名称列表
	 */
	public String[] listNames(Class intfClazz) {
		return listableContext.listNames(intfClazz);
	}

	public ComponentMetaVO getComponentMetaVO(String name) throws ComponentException {
		return listableContext.getComponentMetaVO(name);
	}
}
