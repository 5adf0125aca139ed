/*
 * Loads the prop.xml file under a home directory into a DOM and turns its sections into Hashtables
 * of element name to trimmed text. The constructor parses the file with external entities and DTD
 * loading disabled, then runs parseCluster at once so getClusterName is ready. parseURIhttp,
 * parseURIhttps and parseDataSource each scan elements by tag name and map every child element of
 * a match to its text through getChildNodes and getTextNodeNameValue. The isEncode flag is set
 * only by parseDataSource, so decode and password decoding depend on that call having run first.
 * If loading fails, the error goes to CommonUtils.error and doc stays null, so the parse methods
 * fail when they touch it.
 */
package nc.bs.framework.datatool;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import nc.vo.framework.rsa.Encode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads server, cluster, http(s) and data source settings from prop.xml.
 */
public class PropXMLReader {

	/**
	 * Appended directly to the ncHome given to the constructor.
	 */
	String PROP_XML = "/ierp/bin/prop.xml";
	String NODE_SERVER = "server";
	String NODE_CLUSTER = "cluster"; 
	String NODE_MANAGER = "mgr";
	String NODE_PEER = "peer";
	String JAVA_HOME = "javaHome";
	String SERVER_NAME = "name";
	
	String JVM_ARGUMENTS = "jvmArgs";
	String SERVICE_PORT = "servicePort";
	
	String HTTP = "http";
	String HTTP_ADDRESS = "address";
	String HTTP_PORT = "port";
	
	
	String HTTPS = "https";
	String HTTPS_ADDRESS = "address";
	String HTTPS_PORT = "port";
	
	/**
	 * Tag whose text "true" marks data source passwords as encoded.
	 */
	String DS_PASSWD_ENCODED = "isEncode";
	String DATA_SOURCE = "dataSource";
	String DATA_SOURCE_NAME = "dataSourceName";
	String DS_OID_MARK = "oidMark";
	String DS_URL = "databaseUrl";
	String DS_USER = "user";
	String DS_PASSWD = "password";
	String DS_DRIVER_CLASS_NAME = "driverClassName";
	String DS_TYPE = "databaseType";
	String DS_DRIVER_TYPE = "driverType";
	String DS_MAX_CON = "maxCon";
	String DS_MIN_CON = "minCon";
	
	
	/**
	 * Set only by parseDataSource and never reset to false afterwards.
	 */
	private boolean isEncode = false;
	
    private String clusterName = null;
	
	private Document doc = null;
	
	PropXMLReader(String ncHome){
	    try{
	         // Read explicitly as UTF-8 instead of letting the parser detect the encoding.
	         InputSource inSrc = new InputSource(new InputStreamReader(new FileInputStream(ncHome + this.PROP_XML), "UTF-8"));
	         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	         // do not resolve external entities or DTDs
	         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	         factory.setExpandEntityReferences(false);
	         this.doc = factory.newDocumentBuilder().parse(inSrc);
	         // The returned array is dropped; the call is made so that clusterName is set.
	         parseCluster();
	    }catch(Exception e){
	         CommonUtils.error(e);
	    }
	}	
	
	
	/**
	 * Each requested tag must exist as a child with text as its first child: a missing tag makes
	 * get(0) throw, and a non-text first child makes the [1] lookup throw. Only the first child
	 * with each tag is read.
	 */
	private Hashtable<String, String> parseServer(Node node, String[] textNodeTags) {
		Hashtable<String, String> hash = new Hashtable<String, String>(23);
		Node childNode = null;
		for (int i = 0; i < textNodeTags.length; i++) {
			childNode = getChildNodes(node, new String[] { textNodeTags[i] })
					.get(0);
			hash.put(textNodeTags[i], getTextNodeNameValue(childNode)[1]);
		}
		return hash;
	}
	
	
	public Hashtable[] parseCluster() throws Exception {
	    Hashtable[] hashs = null;
		List<Node> list = null;
		
		// getElementsByTagName matches at any depth, and only the first cluster element is used.
		NodeList parentNodeList = doc.getDocumentElement().getElementsByTagName(NODE_CLUSTER);
		if (parentNodeList != null && parentNodeList.getLength() > 0) {
			list = getChildNodes(parentNodeList.item(0),
					new String[] { SERVER_NAME });
			this.clusterName = this.getTextNodeNameValue(list.get(0))[1];
			// Collects mgr and peer children together, in document order.
			list = getChildNodes(parentNodeList.item(0),
					new String[] { NODE_MANAGER, NODE_PEER });
		} else {
			parentNodeList = doc.getDocumentElement()
					.getElementsByTagName(NODE_SERVER);
			// Without a cluster, only the first server element is read, and an empty array is
			// returned when there is none.
			list = new ArrayList();
			if (parentNodeList != null && parentNodeList.getLength() > 0) {
				list.add(parentNodeList.item(0));
			}
		}

		hashs = new Hashtable[list.size()];
		for (int i = 0; i < list.size(); i++) {
			hashs[i] = parseServer(list.get(i), new String[] { SERVER_NAME,
					JVM_ARGUMENTS });

		}

		return hashs;
	}
	
	/**
	 * Returns null, not an empty array, when no http element exists; each http element at any
	 * depth yields one Hashtable of child name to text.
	 */
	public Hashtable[] parseURIhttp() throws Exception {
	    Hashtable[] hashs = null;
		List<Node> list = null;
		Hashtable<String,String> tempHash = null;
		String[] nameValuePair = null;
		
		NodeList parentNodeList = doc.getDocumentElement().getElementsByTagName(HTTP);
		
		if (parentNodeList != null && parentNodeList.getLength() > 0) {
			hashs = new Hashtable[parentNodeList.getLength()];
		 for (int i = 0; i < parentNodeList.getLength(); i++){
		     tempHash = new Hashtable<String,String>();
		     list = getChildNodes(parentNodeList.item(i), null);
		     for(int j = 0; j < list.size(); j ++  ){
		    	nameValuePair = getTextNodeNameValue(list.get(j));
		    	tempHash.put(nameValuePair[0], nameValuePair[1]);		
		     }
		     CommonUtils.dumpHashtable(tempHash);
		     hashs[i] = tempHash;	
		 }  
		}
		
	
	
	return hashs;
				
	}
	
	/**
	 * Same as parseURIhttp for https elements; since tag names match exactly, http and https
	 * elements never mix.
	 */
	public Hashtable[] parseURIhttps() throws Exception {
	    Hashtable[] hashs = null;
		List<Node> list = null;
		Hashtable<String,String> tempHash = null;
		String[] nameValuePair = null;
		
		NodeList parentNodeList = doc.getDocumentElement().getElementsByTagName(HTTPS);
		
		if (parentNodeList != null && parentNodeList.getLength() > 0) {
			hashs = new Hashtable[parentNodeList.getLength()];
		 for (int i = 0; i < parentNodeList.getLength(); i++){
		     tempHash = new Hashtable<String,String>();
		     list = getChildNodes(parentNodeList.item(i), null);
		     for(int j = 0; j < list.size(); j ++  ){
		    	nameValuePair = getTextNodeNameValue(list.get(j));
		    	tempHash.put(nameValuePair[0], nameValuePair[1]);		
		     }
		     CommonUtils.dumpHashtable(tempHash);
		     hashs[i] = tempHash;	
		 }  
		}
		
		
		return hashs;				
	}
	
	/**
	 * With dsName null, returns one Hashtable per dataSource element; otherwise returns a one-slot
	 * array holding the first element whose dataSourceName equals dsName, or null in that slot if
	 * none matches. Returns null when there are no dataSource elements, and on any exception
	 * returns whatever was filled.
	 */
	public Hashtable[] parseDataSource(String dsName){
	    Hashtable[] hashs = null;
		List list = null;
		Hashtable<String,String> tempHash = null;
		String[] nameValuePair = null;
		
		try{
		NodeList parentNodeList = doc.getDocumentElement().getElementsByTagName(DS_PASSWD_ENCODED);
		if (parentNodeList != null && parentNodeList.getLength() > 0) {
			nameValuePair = getTextNodeNameValue(parentNodeList.item(0));
			// Only the exact text "true" turns decoding on.
			if("true".equals(nameValuePair[1]))
				this.isEncode = true;
		}
		
		parentNodeList = doc.getDocumentElement().getElementsByTagName(DATA_SOURCE);

		if (parentNodeList == null || parentNodeList.getLength() <= 0)
			return hashs;
		
		if(dsName == null)
		    hashs = new Hashtable[parentNodeList.getLength()];
		else 
			hashs = new Hashtable[1];
		for (int i = 0; i < parentNodeList.getLength(); i++){
		     tempHash = new Hashtable<String,String>();
		     list = getChildNodes(parentNodeList.item(i), null);
		     for(int j = 0; j < list.size(); j ++  ){
		    	nameValuePair = getTextNodeNameValue((Node) list.get(j));
		    	// Passwords are decoded before they are stored, so callers get plain values when
		    	// decoding is on.
		    	if (this.isEncode && this.DS_PASSWD.equals(nameValuePair[0])){
		    		nameValuePair[1] = new Encode().decode(nameValuePair[1]);
		    		CommonUtils.debug("passwd decoded");
		    	}
		    	tempHash.put(nameValuePair[0], nameValuePair[1]);		
		     }
		     CommonUtils.dumpHashtable(tempHash);
		     
		     if(dsName == null)
		         hashs[i] = tempHash;
		     else if(dsName.equals(tempHash.get(DATA_SOURCE_NAME))){
		    	 hashs[0] = tempHash;	
		    	 return hashs;
		     }
		 }  
		}catch(Exception e){
			CommonUtils.error(e);
		}
		return hashs;				
	}
	
	/**
	 * Keeps the children's document order. A null or empty tag list returns every child that is
	 * not text or comment; otherwise only children whose name equals one of the tags.
	 */
	public static List<Node> getChildNodes(Node parentNode, String[] childNodeTagNames) {
		NodeList nodeList = parentNode.getChildNodes();
		String nodeName = null;
		ArrayList<Node> childList = new ArrayList();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node curnode = nodeList.item(i);
			int type = curnode.getNodeType();
			// Skips text and comment nodes; other non-element nodes still pass through.
			if (type == Node.TEXT_NODE || type == Node.COMMENT_NODE) {
				//it is a textnode, continue
				continue;
			} else if (childNodeTagNames == null
					|| childNodeTagNames.length == 0) {
				childList.add(nodeList.item(i));
			} else {
				nodeName = nodeList.item(i).getNodeName();
				for (int j = 0; j < childNodeTagNames.length; j++) {
					if (childNodeTagNames[j].equals(nodeName)) {
						childList.add(nodeList.item(i));
						break;
					}
				}
			}
		}

		return childList;
	}
	
	/**
	 * Reads only the first child; returns null when it is not a text node, and an empty value
	 * for an element with no children.
	 */
	public static String[] getTextNodeNameValue(Node node) {		
		// Whitespace-only elements still have a text first child, which gives an empty value after
		// trimming.
		Node textNode = node.getChildNodes().item(0);
		if (textNode == null)
			return new String[] { node.getNodeName(), "" };
		short type = textNode.getNodeType();
		if (type == Node.TEXT_NODE) {
			String[] nameValue = new String[2];
			nameValue[0] = node.getNodeName();
			nameValue[1] = textNode.getNodeValue();
			
			if (nameValue[1] != null) {
				nameValue[1] = nameValue[1].trim();
			}
			return nameValue;
		} else {
			return null;
		}
	}

	public String getClusterName() {
		return clusterName;
	}
	
	/**
	 * Decodes only once parseDataSource has seen isEncode set to "true"; before that the input is
	 * returned unchanged.
	 */
	public String decode(String strEncoded){
		if (this.isEncode) {
			return new Encode().decode(strEncoded);
		}else{
			return strEncoded;
		}
	}	
		
	public static void main(String[] args) {
		// Only constructs the reader, which parses the file and reads the cluster section.
		new PropXMLReader("D:/NC_Home_0509");
	}

}
