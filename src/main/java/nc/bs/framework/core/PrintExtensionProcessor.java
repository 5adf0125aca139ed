/*
 * Debug processor that prints the deployment XML it is given to standard output as indented tags,
 * attributes and text. processAtDeploy wraps the reader in an ElementXMLStreamReader and streams
 * it through inspect, which tracks nesting depth and hands each event to one of the writers.
 */
package nc.bs.framework.core;

import java.io.PrintStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.granite.stax.ElementXMLStreamReader;

public class PrintExtensionProcessor extends ExtensionProcessorSupport {

	@Override
	public void processAtDeploy(GenericContainer<?> container, Meta meta,
			XMLStreamReader r) {
		// Checked reading errors are wrapped in a RuntimeException, while runtime ones pass
		// through unchanged.
		try {
			r = new ElementXMLStreamReader(r,false);
			inspect(System.out, r);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("print processor error", e);
		}
	}

	private static void inspect(PrintStream pr, XMLStreamReader reader)
			throws XMLStreamException {
		// Depth starts at -1, so the first start tag prints unindented. It rises before a start
		// tag and falls after the matching end tag, so both tags of an element share one indent.
		int indent = -1;
		while (reader.hasNext()) {

			if (reader.isStartElement()) {
				indent++;
				writeStartElement(pr, reader, indent);
			} else if (reader.isEndElement()) {
				writeEndElement(pr, reader, indent);
				indent--;
			} else if (reader.isCharacters()) {
				writeCharacters(pr, reader, indent);
			}
			reader.next();
		}
	}

	private static void writeStartElement(PrintStream pr, XMLStreamReader r,
			int indent) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indent; i++) {
			sb.append("  ");
		}
		// Shows prefix:name only when the prefix is non-empty.
		sb.append('<').append(
				r.getPrefix() == null || r.getPrefix().length() == 0 ? r.getLocalName() : r.getPrefix() + ":"
						+ r.getLocalName());
		for (int i = 0; i < r.getAttributeCount(); i++) {

			String p = r.getAttributePrefix(i);
			String n = r.getAttributeLocalName(i);
			String v = r.getAttributeValue(i);
			// 目前不考虑命名空间
			if (p == null || p.length() == 0) {
				// Prefixed attributes are skipped, and values are inserted as they are.
				sb.append(' ').append(n).append("=").append("'").append(v)
						.append("'");
			}
		}
		sb.append('>');
		pr.println(sb.toString());
	}

	private static void writeEndElement(PrintStream pr, XMLStreamReader r,
			int indent) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indent; i++) {
			sb.append("  ");
		}
		sb.append("</").append(
				r.getPrefix() == null || r.getPrefix().length() == 0 ? r.getLocalName() : r.getPrefix() + ":"
						+ r.getLocalName()).append(">");
		pr.println(sb.toString());
	}

	private static void writeCharacters(PrintStream pr, XMLStreamReader r,
			int indent) {
		// Whitespace-only text is dropped; other text prints trimmed at the enclosing element's
		// depth.
		String txt = r.getText().trim();
		if (txt.length() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < indent; i++) {
				sb.append("  ");
			}
			sb.append(r.getText().trim());
			pr.println(sb.toString());
		}
	}
}
