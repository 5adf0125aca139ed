// Replaces the outside library org.granite (XML visitors), written from its callers.
package org.granite.xv;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads an XML document with StAX and calls the visitors whose path matches each element, over a
 * stack of objects that the visitors build. A path names elements from the document element,
 * which is always called "root", e.g. "root/domain/server"; "*" matches one element, "**" any
 * number of them. Visitors of an element start in the order they were added and end in the
 * reverse order.
 */
public class Xvs {

	private final List<String[]> paths = new ArrayList<String[]>();

	private final List<Visitor> visitors = new ArrayList<Visitor>();

	private final List<Object> stack = new ArrayList<Object>();

	private final List<String> names = new ArrayList<String>();

	private final List<StringBuilder> texts = new ArrayList<StringBuilder>();

	public void addVisitor(String path, Visitor visitor) {
		paths.add(path.split("/"));
		visitors.add(visitor);
	}

	public void push(Object o) {
		stack.add(o);
	}

	public Object pop() {
		return stack.remove(stack.size() - 1);
	}

	/**
	 * The object i places below the top; peek(0) is the top.
	 */
	public Object peek(int i) {
		return stack.get(stack.size() - 1 - i);
	}

	public Object peek() {
		return peek(0);
	}

	/**
	 * The text of the current element read so far.
	 */
	public String getText() {
		return texts.get(texts.size() - 1).toString();
	}

	/**
	 * Parses the stream over rootObj, which is pushed unless objects were pushed before; returns
	 * the bottom object of the stack.
	 */
	public Object parse(Object rootObj, InputStream in) throws Exception {
		if (stack.isEmpty()) {
			push(rootObj);
		}
		XMLInputFactory f = XMLInputFactory.newInstance();
		f.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		XMLStreamReader r = f.createXMLStreamReader(in);
		List<List<Visitor>> active = new ArrayList<List<Visitor>>();
		try {
			while (r.hasNext()) {
				int e = r.next();
				if (e == XMLStreamConstants.START_ELEMENT) {
					names.add(names.isEmpty() ? "root" : r.getLocalName());
					texts.add(new StringBuilder());
					List<Visitor> vs = new ArrayList<Visitor>();
					for (int i = 0; i < paths.size(); i++) {
						if (matches(paths.get(i), 0, 0)) {
							vs.add(visitors.get(i));
						}
					}
					active.add(vs);
					for (Visitor v : vs) {
						v.startElement(r, this);
					}
				} else if ((e == XMLStreamConstants.CHARACTERS || e == XMLStreamConstants.CDATA) && !active.isEmpty()) {
					texts.get(texts.size() - 1).append(r.getText());
					if (r.getText().trim().length() > 0) {
						for (Visitor v : active.get(active.size() - 1)) {
							v.characters(r, this);
						}
					}
				} else if (e == XMLStreamConstants.END_ELEMENT) {
					List<Visitor> vs = active.remove(active.size() - 1);
					for (int i = vs.size() - 1; i >= 0; i--) {
						vs.get(i).endElement(r, this);
					}
					names.remove(names.size() - 1);
					texts.remove(texts.size() - 1);
				}
			}
		} finally {
			r.close();
		}
		return stack.get(0);
	}

	private boolean matches(String[] p, int pi, int ni) {
		if (pi == p.length) {
			return ni == names.size();
		}
		if ("**".equals(p[pi])) {
			for (int k = ni; k <= names.size(); k++) {
				if (matches(p, pi + 1, k)) {
					return true;
				}
			}
			return false;
		}
		return ni < names.size() && ("*".equals(p[pi]) || p[pi].equals(names.get(ni))) && matches(p, pi + 1, ni + 1);
	}
}
