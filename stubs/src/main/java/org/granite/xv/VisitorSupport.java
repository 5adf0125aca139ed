// Replaces the outside library org.granite (XML visitors), written from its callers.
package org.granite.xv;

import javax.xml.stream.XMLStreamReader;

/**
 * A visitor that does nothing; override what is needed.
 */
public abstract class VisitorSupport implements Visitor {

	public void startElement(XMLStreamReader r, Xvs s) throws Exception {
	}

	public void characters(XMLStreamReader r, Xvs s) throws Exception {
	}

	public void endElement(XMLStreamReader r, Xvs s) throws Exception {
	}
}
