// Replaces the outside library org.granite (XML visitors), written from its callers.
package org.granite.xv.visitor;

import javax.xml.stream.XMLStreamReader;

import org.granite.xv.VisitorSupport;
import org.granite.xv.Xvs;

/**
 * Pushes a new instance of the class (no-arg constructor) when the element starts and pops it
 * when the element ends.
 */
public class CreatorVisitor extends VisitorSupport {

	private final Class<?> clazz;

	public CreatorVisitor(Class<?> clazz) {
		this.clazz = clazz;
	}

	@Override
	public void startElement(XMLStreamReader r, Xvs s) throws Exception {
		s.push(clazz.newInstance());
	}

	@Override
	public void endElement(XMLStreamReader r, Xvs s) throws Exception {
		s.pop();
	}
}
