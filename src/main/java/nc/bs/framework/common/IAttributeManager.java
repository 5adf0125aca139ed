/*
 * Name-keyed attribute store supporting set, get, remove, listing names, and clearing all entries.
 */
package nc.bs.framework.common;

import java.util.Iterator;

/**
 * 提供对Session,Context的Attribute管理接口
 */
public interface IAttributeManager {

	public void setAttribute(String name, Object value);

	public Object getAttribute(String name);

	public Iterator getAttributeNames();

	public Object removeAttribute(String name);

	public void clear();

}
