package nc.vo.jcom.xml;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills a Java bean from XML: each child element sets the property of its name, through a setter
 * or else a public field. Strings take the text, types with a static valueOf(String) (wrappers,
 * primitives, enums) take it converted, other types are built the same way from the element.
 */
public class XMLToObject {

	/**
	 * Builds an object of clazz from the document element of file; a child without a property
	 * is skipped when ignoreUnknown, else an IllegalArgumentException.
	 */
	public static Object getJavaObjectFromFile(File file, Class clazz, boolean ignoreUnknown) throws Exception {
		return toObject(XMLUtil.getDocument(file).getDocumentElement(), clazz, ignoreUnknown);
	}

	private static Object toObject(Element element, Class clazz, boolean ignoreUnknown) throws Exception {
		Object obj = clazz.newInstance();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String name = n.getNodeName();
			Method setter = findSetter(clazz, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
			Field field = null;
			if (setter == null) {
				try {
					field = clazz.getField(name);
				} catch (NoSuchFieldException e) {
					if (ignoreUnknown)
						continue;
					throw new IllegalArgumentException("no property " + name + " in " + clazz.getName());
				}
			}
			Class type = setter != null ? setter.getParameterTypes()[0] : field.getType();
			Object value = toValue((Element) n, type, ignoreUnknown);
			if (setter != null)
				setter.invoke(obj, value);
			else
				field.set(obj, value);
		}
		return obj;
	}

	private static Method findSetter(Class clazz, String name) {
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 1)
				return m;
		}
		return null;
	}

	private static Object toValue(Element element, Class type, boolean ignoreUnknown) throws Exception {
		String text = XMLUtil.getChildText(element);
		if (type == String.class)
			return text;
		if (type.isPrimitive())
			type = Array.get(Array.newInstance(type, 1), 0).getClass();
		Method valueOf;
		try {
			valueOf = type.getMethod("valueOf", String.class);
		} catch (NoSuchMethodException e) {
			return toObject(element, type, ignoreUnknown);
		}
		return valueOf.invoke(null, text.trim());
	}
}
