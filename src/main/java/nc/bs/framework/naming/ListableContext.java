/*
 * Extends Context with listing of available names, optionally filtered by class, and per-name
 * component metadata lookup.
 */
package nc.bs.framework.naming;

import nc.bs.framework.common.ComponentMetaVO;
import nc.bs.framework.exception.ComponentException;

public interface ListableContext extends Context{

	public String[] listNames();
	
	public String[] listNames(Class cls);
	
	public ComponentMetaVO getComponentMetaVO(String name) throws ComponentException;
}
