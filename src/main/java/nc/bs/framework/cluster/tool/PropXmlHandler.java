/*
 * Reads and edits the server list in a prop.xml cluster configuration through DOM. Each public
 * method parses the whole file with getDocument. The editing methods change the tree and write it
 * back over the same file with savePropConfigXML, so every call is a full read-modify-write.
 * Servers appear as peer and mgr elements with name, javaHome, jvmArgs and servicePort children,
 * plus optional http and https address/port blocks. Parse and save failures are logged and
 * rethrown unchecked.
 */
package nc.bs.framework.cluster.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nc.bs.framework.core.conf.EndpointConf;
import nc.bs.logging.Log;
import nc.vo.jcom.xml.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropXmlHandler {

	/**
	 * Adds the server as a peer under root/domain/cluster and saves only when both domain and
	 * cluster are present. If either element is missing, the method logs it and leaves the file
	 * unchanged.
	 */
	public static void addClusterNode(File file,ServerNodeInfo info) {
		Document doc=getDocument(file);
		Element root=doc.getDocumentElement();
		Node domainNode=XMLUtil.getChildNodeOf(root, "domain");
		if (domainNode==null) {
			Log.getInstance(PropXmlHandler.class).error("prop.xml文件结构缺少domain标签，添加节点失败!");
			return;
		}
		if(addServerInCluster(doc,domainNode,info))
			savePropConfigXML(file,doc);
		else
			Log.getInstance(PropXmlHandler.class).error("为prop.xml文件添加节点失败!");
	}
	
	private static boolean addServerInCluster(Document doc,Node parent, ServerNodeInfo info) {
		Node clusterNode=XMLUtil.getChildNodeOf(parent, "cluster");
		if (clusterNode==null) {
			Log.getInstance(PropXmlHandler.class).error("prop.xml文件结构缺少cluster标签，添加节点失败!");
			return false;
		}
		addServer(doc,clusterNode,info);
		return true;
	}

	/**
	 * Unlike addClusterNode, this takes the first cluster element anywhere in the document rather
	 * than going through domain. The file is rewritten whenever a cluster exists, even if no
	 * server matched, and is left alone if none exists.
	 */
	public static void removeClusterNode(File file, String serverName) {
		Document doc=getDocument(file);
		Element root=doc.getDocumentElement();
		NodeList nodes = root.getElementsByTagName("cluster");
		if (nodes.getLength()>0) {
			Node clusterNode=nodes.item(0);
			removeServer(doc,clusterNode,serverName);
			savePropConfigXML(file,doc);
		}
	}

	/**
	 * Collects every peer element in document order, then every mgr element, so the result lists
	 * all peers before all managers. An entry without http or https children keeps those endpoints
	 * null.
	 */
	public static List<ServerNodeInfo> getServerNodes(File fileName) {
		List<ServerNodeInfo> result=new ArrayList<ServerNodeInfo>();
		Document doc=getDocument(fileName);
		Element root=doc.getDocumentElement();
		
		NodeList peerNodes = root.getElementsByTagName("peer");
		List<Node> nodes=new ArrayList<Node>();
		for(int i=0;i<peerNodes.getLength();i++){
			nodes.add(peerNodes.item(i));
		}
		NodeList mgrNodes = root.getElementsByTagName("mgr");
		for(int i=0;i<mgrNodes.getLength();i++){
			nodes.add(mgrNodes.item(i));
		}
		for(Node serverNode:nodes){
			ServerNodeInfo info=new ServerNodeInfo();
			info.setJavaHome(XMLUtil.getChildNodeValueOf(serverNode, "javaHome"));
			info.setName(XMLUtil.getChildNodeValueOf(serverNode, "name"));
			info.setJvmArgs(XMLUtil.getChildNodeValueOf(serverNode, "jvmArgs"));
			info.setServicePort(XMLUtil.getChildNodeValueOf(serverNode, "servicePort"));
			Node httpNode = XMLUtil.getChildNodeOf(serverNode, "http");
			if (httpNode!=null) {
				EndpointConf http=new EndpointConf();
				http.setAddress(XMLUtil.getChildNodeValueOf(httpNode, "address"));
				http.setPort(XMLUtil.getChildNodeValueOf(httpNode, "port"));
				info.setHttp(http);
			}
			Node httpsNode = XMLUtil.getChildNodeOf(serverNode, "https");
			if (httpsNode!=null) {
				EndpointConf https=new EndpointConf();
				https.setAddress(XMLUtil.getChildNodeValueOf(httpsNode, "address"));
				https.setPort(XMLUtil.getChildNodeValueOf(httpsNode, "port"));
				info.setHttps(https);
			}
			result.add(info);
		}
		return result;
	}
	
	/**
	 * Removes at most one server: the first peer whose trimmed name equals serverName, or failing
	 * that, the first such mgr.
	 */
	private static void removeServer(Document doc, Node parent,
			String serverName) {
		Iterator it = XMLUtil.getElementsByTagName((Element)parent, "peer");
		while (it.hasNext()) {
			Element serverElem = (Element)it.next();
			// Names are trimmed before comparison, so whitespace around a name in the file does
			// not block removal.
			String name = XMLUtil.getChildNodeValueOf(serverElem, "name").trim();
			if (name.equals(serverName)) {
				parent.removeChild(serverElem);
				return;
			}

		}
		it = XMLUtil.getElementsByTagName((Element)parent, "mgr");
		while (it.hasNext()) {
			Element serverElem = (Element)it.next();
			String name = XMLUtil.getChildNodeValueOf(serverElem, "name").trim();
			if (name.equals(serverName)) {
				parent.removeChild(serverElem);
				return;
			}

		}
	}

	/**
	 * Appends a new peer as the last child of the cluster element, unless a peer with the same
	 * name already exists, in which case nothing changes. The duplicate check looks only at peer
	 * elements, not mgr.
	 */
	private static void addServer(Document doc, Node parent, ServerNodeInfo info) {
		Iterator it = XMLUtil.getElementsByTagName((Element)parent, "peer");
		while (it.hasNext()) {
			Element serverElem = (Element)it.next();
			String name = XMLUtil.getChildNodeValueOf(serverElem, "name");
			if (name.equals(info.getName())) {
				return;
			}

		}
		Element peerElem = doc.createElement("peer");
		Element javaHomeElem = doc.createElement("javaHome");
		// A missing javaHome, jvmArgs or servicePort falls back to a fixed default, while name is
		// written as given.
		javaHomeElem.appendChild(doc.createTextNode(info.getJavaHome()!=null?info.getJavaHome():"./ufjdk"));
		peerElem.appendChild(javaHomeElem);

		Element nameElem = doc.createElement("name");
		nameElem.appendChild(doc.createTextNode(info.getName()));
		peerElem.appendChild(nameElem);

		Element jvmArgsElem = doc.createElement("jvmArgs");
		jvmArgsElem.appendChild(doc.createTextNode(info.getJvmArgs()!=null?info.getJvmArgs():"-server -Xmx768m -XX:PermSize=128m -XX:MaxPermSize=256m"));
		peerElem.appendChild(jvmArgsElem);

		Element servicePortElem = doc.createElement("servicePort");
		servicePortElem.appendChild(doc.createTextNode(info.getServicePort()!=null?info.getServicePort():"8005"));
		peerElem.appendChild(servicePortElem);
		// Each endpoint block is written only when it is set, with address before port, which
		// matches what getServerNodes reads back.
		if(info.getHttp()!=null){
			Element httpElem = doc.createElement("http");
			Element addressElem = doc.createElement("address");
			addressElem.appendChild(doc.createTextNode(info.getHttp().getAddress()));
			Element portElem = doc.createElement("port");
			portElem.appendChild(doc.createTextNode(info.getHttp().getPort()));
			httpElem.appendChild(addressElem);
			httpElem.appendChild(portElem);
			peerElem.appendChild(httpElem);
		}
		
		if(info.getHttps()!=null){
			Element httpsElem = doc.createElement("https");
			Element addressElem = doc.createElement("address");
			addressElem.appendChild(doc.createTextNode(info.getHttps().getAddress()));
			Element portElem = doc.createElement("port");
			portElem.appendChild(doc.createTextNode(info.getHttps().getPort()));
			httpsElem.appendChild(addressElem);
			httpsElem.appendChild(portElem);
			peerElem.appendChild(httpsElem);
			
		}
		parent.appendChild(peerElem);
	}
	
	/**
	 * Returns the parsed document, or logs and throws RuntimeException on any parse or I/O
	 * failure.
	 */
	private static Document getDocument(File file) {
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs are resolved while parsing
			try {
				// The first unsupported feature ends this block, so any later features in it are
				// not set, but parsing still goes ahead.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(file);
		} catch (Exception e) {
			Log.getInstance(PropXmlHandler.class).error("解析xml文件:" + file, e);
			throw new RuntimeException(e);
		}
		return doc;
	}

	/**
	 * Overwrites the file in place, passing the same UTF-8 name to the writer and to printDOMTree.
	 * Failures are logged and rethrown as RuntimeException.
	 */
	private static void savePropConfigXML(File file, Document xmlDoc) {
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
			XMLUtil.printDOMTree(writer, xmlDoc, 0, "utf-8");
			writer.flush();
		} catch (Exception e) {
			Log.getInstance(PropXmlHandler.class).error("保存xml文件:" + file + "出错！", e);
			throw new RuntimeException(e);
		}finally{
			if (writer!=null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
