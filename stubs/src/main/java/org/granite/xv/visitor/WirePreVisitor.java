// Replaces the outside library org.granite (XML visitors), written from its callers.
package org.granite.xv.visitor;

import java.lang.reflect.Method;

import javax.xml.stream.XMLStreamReader;

import org.granite.xv.VisitorSupport;
import org.granite.xv.Xvs;

/**
 * When the element ends, hands the top object to the object below it: through the named method
 * when method is true (e.g. "addPeer"), else through the setter of the named property (e.g.
 * "serverConf" calls setServerConf). Add it after the CreatorVisitor of the same path so it runs
 * before that pops.
 */
public class WirePreVisitor extends VisitorSupport {

	private final String method;

	public WirePreVisitor(String property) {
		this(property, false);
	}

	public WirePreVisitor(String name, boolean method) {
		this.method = method ? name : "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	@Override
	public void endElement(XMLStreamReader r, Xvs s) throws Exception {
		Object o = s.peek(0);
		Object pre = s.peek(1);
		Method m = SetterVisitor.find(pre.getClass(), method, o.getClass());
		if (m == null || !m.getParameterTypes()[0].isInstance(o)) {
			throw new NoSuchMethodException(pre.getClass().getName() + "." + method + "(" + o.getClass().getName() + ")");
		}
		m.invoke(pre, o);
	}
}
