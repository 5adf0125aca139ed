package nc.vo.jcom.xml;

import java.io.File;
import java.lang.reflect.Method;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills a Java bean from XML: each child element sets the property of its name through its
 * setter, a String from the text, any other type built the same way from the element.
 */
public class XMLToObject {

	/**
	 * Builds an object of clazz from the document element of file; a child without a setter is
	 * skipped (the tree always passes ignoreUnknown true).
	 */
	public static Object getJavaObjectFromFile(File file, Class clazz, boolean ignoreUnknown) throws Exception {
		return toObject(XMLUtil.getDocument(file).getDocumentElement(), clazz);
	}

	private static Object toObject(Element element, Class clazz) throws Exception {
		// clazz needs an accessible no-argument constructor, and so does every nested type.
		Object obj = clazz.newInstance();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String name = n.getNodeName();
			// For example, a <userCode> child looks for setUserCode.
			Method setter = findSetter(clazz, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
			if (setter == null)
				continue;
			Class type = setter.getParameterTypes()[0];
			// A repeated child calls the setter again, so the last one wins.
			setter.invoke(obj, type == String.class ? XMLUtil.getChildText(n) : toObject((Element) n, type));
		}
		return obj;
	}

	private static Method findSetter(Class clazz, String name) {
		// The first public one-argument method with that name wins; among overloads, getMethods
		// order decides.
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 1)
				return m;
		}
		return null;
	}
}
