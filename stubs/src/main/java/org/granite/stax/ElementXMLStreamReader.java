// Replaces the outside library org.granite (StAX utilities), written from its callers.
package org.granite.stax;

import java.util.NoSuchElementException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

/**
 * A view of the parent reader that covers only the element it stands on when created. With
 * inner false the view runs from that start tag through its end tag; with inner true it covers
 * only what lies between them. Once the view ends, the parent stands on the element's end tag.
 * A missing prefix is null, as the StAX API says (the JDK's reader gives "").
 */
public class ElementXMLStreamReader extends StreamReaderDelegate {

	private final boolean inner;

	private int depth = 1;

	private boolean done;

	public ElementXMLStreamReader(XMLStreamReader parent, boolean inner) throws XMLStreamException {
		super(parent);
		if (!parent.isStartElement()) {
			throw new XMLStreamException("reader is not at a start element", parent.getLocation());
		}
		this.inner = inner;
		if (inner) {
			next();
		}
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
			ended();
		}
		return e;
	}

	private void ended() {
		depth--;
		if (depth == 0 && inner) {
			done = true;
		}
	}

	@Override
	public int nextTag() throws XMLStreamException {
		int e = next();
		while ((e == CHARACTERS || e == CDATA) && isWhiteSpace() || e == SPACE || e == COMMENT
				|| e == PROCESSING_INSTRUCTION) {
			e = next();
		}
		if (e != START_ELEMENT && e != END_ELEMENT) {
			throw new XMLStreamException("expected start or end tag", getLocation());
		}
		return e;
	}

	@Override
	public String getElementText() throws XMLStreamException {
		String s = super.getElementText();
		ended();
		return s;
	}

	@Override
	public String getPrefix() {
		String p = super.getPrefix();
		return p == null || p.length() == 0 ? null : p;
	}

	@Override
	public String getAttributePrefix(int index) {
		String p = super.getAttributePrefix(index);
		return p == null || p.length() == 0 ? null : p;
	}
}
