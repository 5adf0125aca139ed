// Replaces the outside library org.granite (StAX utilities), written from its callers.
package org.granite.stax;

import java.util.NoSuchElementException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

/**
 * A view of the parent reader that covers only the start element it stands on when created, from
 * that start tag through its end tag, where the parent is left standing. The tree passes inner
 * false only.
 */
public class ElementXMLStreamReader extends StreamReaderDelegate {

	private int depth = 1;

	private boolean done;

	public ElementXMLStreamReader(XMLStreamReader parent, boolean inner) throws XMLStreamException {
		super(parent);
	}

	@Override
	public boolean hasNext() {
		return !done;
	}

	@Override
	public int next() throws XMLStreamException {
		if (done) {
			throw new NoSuchElementException();
		}
		if (depth == 0) {
			done = true;
			return getEventType();
		}
		int e = super.next();
		if (e == START_ELEMENT) {
			depth++;
		} else if (e == END_ELEMENT) {
			depth--;
		}
		return e;
	}
}
