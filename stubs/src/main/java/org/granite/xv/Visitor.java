// Replaces the outside library org.granite (XML visitors), written from its callers.
package org.granite.xv;

import javax.xml.stream.XMLStreamReader;

/**
 * Called by Xvs for each element that matches the path it was added under. characters is called
 * for each text event of the element that is not only white space.
 */
public interface Visitor {

	void startElement(XMLStreamReader r, Xvs s) throws Exception;

	void characters(XMLStreamReader r, Xvs s) throws Exception;

	void endElement(XMLStreamReader r, Xvs s) throws Exception;
}
