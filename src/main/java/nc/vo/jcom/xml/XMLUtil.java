/*
 * Parses XML into DOM documents, reads values out of them and prints a DOM back as indented text.
 * The lookups walk a node's direct children through sibling links and match element nodes by name.
 * Text reads join the text and CDATA children. printDOMTree builds on the same helpers:
 * getFirstChildElement decides between a one-line element and a nested block, and getChildText
 * supplies leaf content.
 */
package nc.vo.jcom.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DOM helpers. Element lookups look at direct children only.
 */
public class XMLUtil {

	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		// A new factory and builder on each call, with factory defaults: namespace-unaware and not
		// validating.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	public static Document getDocument(File file) throws ParserConfigurationException, SAXException, IOException {
		return getDocumentBuilder().parse(file);
	}

	public static Document getDocument(URL url) throws ParserConfigurationException, SAXException, IOException {
		InputStream in = url.openStream();
		try {
			// The URL string is passed as system id so relative references in the document resolve
			// against it; the stream is closed in finally even when parsing fails.
			return getDocumentBuilder().parse(in, url.toExternalForm());
		} finally {
			in.close();
		}
	}

	/**
	 * The attribute's value, or null when the element has no such attribute.
	 */
	public static String getAtrributeValueOf(Element element, String name) {
		// getAttribute alone cannot tell an absent attribute from one with no value, so
		// hasAttribute decides.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * The first child element named name, or null (also for a null node).
	 */
	public static Node getChildNodeOf(Node node, String name) {
		if (node == null)
			return null;
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			// getNodeName includes any prefix, so a child named a:x does not match name x.
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
				return n;
		}
		return null;
	}

	/**
	 * The text of the first child element named name, or null when there is none.
	 */
	public static String getChildNodeValueOf(Node node, String name) {
		Node child = getChildNodeOf(node, name);
		// A present element without text yields an empty result, not null; only a missing element
		// gives null.
		return child == null ? null : getChildText(child);
	}

	/**
	 * The child elements named name.
	 */
	public static Iterator getElementsByTagName(Element element, String name) {
		// Collected into a list first, so the returned iterator is a snapshot that later tree
		// edits do not change.
		List<Element> list = new ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
				list.add((Element) n);
		}
		return list.iterator();
	}

	public static Element getFirstChildElement(Element element) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		}
		return null;
	}

	public static String getValueOf(Element element) {
		return getChildText(element);
	}

	/**
	 * The text and CDATA children of node joined, untrimmed.
	 */
	public static String getChildText(Node node) {
		StringBuilder sb = new StringBuilder();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Nested elements are skipped; e.g. for <a>x<b>y</b>z</a> the result is xz.
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				sb.append(n.getNodeValue());
		}
		return sb.toString();
	}

	/**
	 * Writes node as indented XML, one tab a level from level indent; a document gets an XML
	 * declaration naming encoding. White-space-only text is dropped.
	 */
	public static void printDOMTree(Writer w, Node node, int indent, String encoding) throws IOException {
		// Node types not listed below write nothing.
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			// The declaration only names encoding; the Writer's own encoding decides the bytes
			// written.
			w.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
				printDOMTree(w, n, indent, encoding);
			break;
		case Node.ELEMENT_NODE:
			tabs(w, indent);
			w.write("<" + node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				w.write(" " + attrs.item(i).getNodeName() + "=\"" + escape(attrs.item(i).getNodeValue()) + "\"");
			// An element without child elements goes on one line: self-closed when its text is
			// empty, else with its escaped, untrimmed text. Comments and processing instructions
			// inside such an element are not written.
			if (getFirstChildElement((Element) node) == null) {
				String text = getChildText(node);
				w.write(text.length() == 0 ? "/>\n" : ">" + escape(text) + "</" + node.getNodeName() + ">\n");
				break;
			}
			// Mixed content: each child, text included, is written on its own line one level
			// deeper.
			w.write(">\n");
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
				printDOMTree(w, n, indent + 1, encoding);
			tabs(w, indent);
			w.write("</" + node.getNodeName() + ">\n");
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			// Trimmed before writing, so indentation text from the parsed input does not stack
			// with the added tabs.
			if (node.getNodeValue().trim().length() > 0) {
				tabs(w, indent);
				w.write(escape(node.getNodeValue().trim()) + "\n");
			}
			break;
		case Node.COMMENT_NODE:
			tabs(w, indent);
			// Comment text and processing instructions are written as they are, unescaped.
			w.write("<!--" + node.getNodeValue() + "-->\n");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			tabs(w, indent);
			w.write("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>\n");
			break;
		}
	}

	private static void tabs(Writer w, int indent) throws IOException {
		for (int i = 0; i < indent; i++)
			w.write('\t');
	}

	private static String escape(String s) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again; e.g. a<b becomes a&lt;b.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
