// Replaces the outside library org.granite (XML visitors), written from its callers.
package org.granite.xv.visitor;

import java.lang.reflect.Method;

import javax.xml.stream.XMLStreamReader;

import org.granite.convert.ConverterManager;
import org.granite.xv.NameRule;
import org.granite.xv.Option;
import org.granite.xv.VisitorSupport;
import org.granite.xv.Xvs;
import org.granite.xv.namerule.MapperNameRule;

/**
 * When the element ends, sets the property named after it (through the name rule) on the top
 * object from the element's trimmed text, converted to the setter's parameter type. An element
 * with no text sets only String properties; a property without a public setter is skipped.
 */
public class SetterVisitor extends VisitorSupport {

	private static final ConverterManager converter = new ConverterManager();

	private final NameRule nameRule;

	public SetterVisitor(Option option) {
		this(option, new MapperNameRule());
	}

	public SetterVisitor(Option option, NameRule nameRule) {
		this.nameRule = nameRule;
	}

	@Override
	public void endElement(XMLStreamReader r, Xvs s) throws Exception {
		Object target = s.peek();
		String p = nameRule.toProperty(r.getLocalName());
		Method m = find(target.getClass(), "set" + Character.toUpperCase(p.charAt(0)) + p.substring(1), String.class);
		if (m == null) {
			return;
		}
		Class<?> type = m.getParameterTypes()[0];
		String text = s.getText().trim();
		if (text.length() == 0 && type != String.class) {
			return;
		}
		m.invoke(target, converter.convert(text, type));
	}

	/**
	 * A public one-parameter method of that name, the one taking the preferred type if there
	 * are several; null when there is none.
	 */
	static Method find(Class<?> c, String name, Class<?> preferred) {
		Method found = null;
		for (Method m : c.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
				if (m.getParameterTypes()[0].isAssignableFrom(preferred)) {
					return m;
				}
				found = m;
			}
		}
		return found;
	}
}
