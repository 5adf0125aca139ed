/*
 * Keeps a session's attributes in memory behind the HttpSession interface, with a random UUID as
 * its id and the creation time fixed when the object is built. The owner records each access
 * through setTimeId, and that value is also what getLastAccessedTime reports. The older value
 * methods (getValue, putValue, removeValue, getValueNames) simply delegate to the attribute
 * methods.
 */
package nc.bs.framework.comn.serv;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * SessionCenter中按用户保存的内存session，timeId为最后访问时间。
 */
public class UFSession implements HttpSession {

	private final String id = UUID.randomUUID().toString();

	private final long creationTime = System.currentTimeMillis();

	private long timeId;

	private boolean isNew = true;

	private int maxInactiveInterval;

	private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();

	public long getTimeId() {
		return timeId;
	}

	public void setTimeId(long timeId) {
		// isNew stays true through the first setTimeId from the initial zero and turns false on
		// any later call: setTimeId(100) leaves it true, and a following setTimeId(200) clears it.
		if (this.timeId != 0)
			isNew = false;
		this.timeId = timeId;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public String getId() {
		return id;
	}

	public long getLastAccessedTime() {
		return timeId;
	}

	public ServletContext getServletContext() {
		return null;
	}

	public void setMaxInactiveInterval(int interval) {
		maxInactiveInterval = interval;
	}

	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	@SuppressWarnings("deprecation")
	public javax.servlet.http.HttpSessionContext getSessionContext() {
		return null;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Object getValue(String name) {
		return getAttribute(name);
	}

	public Enumeration<String> getAttributeNames() {
		return attributes.keys();
	}

	public String[] getValueNames() {
		// keys() returns an enumeration, so the keys are collected into a list to build the array;
		// an empty session gives a zero-length array.
		return Collections.list(attributes.keys()).toArray(new String[0]);
	}

	public void setAttribute(String name, Object value) {
		// A Hashtable does not accept null values, so a null value removes the attribute instead,
		// which is the servlet rule that setting null equals removeAttribute.
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public void removeValue(String name) {
		removeAttribute(name);
	}

	public void invalidate() {
		// Only the attributes are cleared; the id, times and isNew flag keep their values and no
		// later call throws.
		attributes.clear();
	}

	public boolean isNew() {
		return isNew;
	}
}
