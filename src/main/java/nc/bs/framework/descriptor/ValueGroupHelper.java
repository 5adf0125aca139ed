/*
 * Converts XML value elements into value objects chosen by tag name: list, map, props, value, set
 * and ref. buildValueGroup is the dispatcher, and the list, set and map builders call it for each
 * child, so values can nest to any depth. A null element or an unrecognised tag produces null,
 * which a list or set then holds as an element.
 */
package nc.bs.framework.descriptor;

import java.util.Iterator;
import java.util.Properties;

import nc.bs.framework.core.common.RudeList;
import nc.bs.framework.core.common.RudeMap;
import nc.bs.framework.core.common.RudeRef;
import nc.bs.framework.core.common.RudeSet;
import nc.bs.framework.core.common.RudeValue;
import nc.vo.jcom.xml.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ValueGroupHelper {
	/**
	 * Tag names are compared case-sensitively; "List" falls through to null.
	 */
	protected static Object buildValueGroup(org.w3c.dom.Element ele){
		if(ele==null)
			return null;
		String eleName=ele.getTagName();
		if("list".equals(eleName))
			return buildListDescriptor(ele);
		else if("map".equals(eleName))
			return buildRuledMap(ele);
		else if("props".equals(eleName))
			return buildRudeProperty(ele);
		else if("value".equals(eleName))
			return buildRudeValue(ele);
		else if("set".equals(eleName))
			return buildRudeSet(ele);
		else if("ref".equals(eleName))
			return buildRudeRef(ele);
		else
			return null;
	}
	
	public static RudeValue buildRudeValue(org.w3c.dom.Element element){
		RudeValue rude=new RudeValue();
		rude.setValue(XMLUtil.getChildText(element));
		return rude;
	}
	
	
	public static RudeSet buildRudeSet(org.w3c.dom.Element eleSet){
		NodeList nl=eleSet.getChildNodes();
		RudeSet rudeSetDesc=new RudeSet();
		// Only element children are converted; whitespace text and comments between them are
		// skipped, and document order is kept.
		for(int i=0;i<nl.getLength();i++){
			if(nl.item(i) instanceof org.w3c.dom.Element){
				org.w3c.dom.Element ele=(org.w3c.dom.Element)nl.item(i);
				rudeSetDesc.add(buildValueGroup(ele));
			}
		}
		return rudeSetDesc;
	}

	public static Properties buildRudeProperty(org.w3c.dom.Element eleProps){
		Properties props=new Properties();
		Iterator itr=XMLUtil.getElementsByTagName(eleProps, "prop");
		while(itr.hasNext()){
			org.w3c.dom.Element eleProp=(org.w3c.dom.Element)itr.next();
			String key=XMLUtil.getAtrributeValueOf(eleProp, "key");
			String value=XMLUtil.getChildText(eleProp);
			// Properties is a Hashtable, so a prop whose key or text comes back null makes put
			// throw NullPointerException; a repeated key keeps the last value.
			props.put(key, value);
		}
		return props;
	}
	
	protected static RudeList buildListDescriptor(org.w3c.dom.Element eleList){
		NodeList nl=eleList.getChildNodes();
		RudeList rudeListDesc=new RudeList();
		for(int i=0;i<nl.getLength();i++){
			if(nl.item(i) instanceof org.w3c.dom.Element){
				org.w3c.dom.Element ele=(org.w3c.dom.Element)nl.item(i);
				rudeListDesc.add(buildValueGroup(ele));
			}
		}
		return rudeListDesc;
	}


	
	protected static RudeMap buildRuledMap(org.w3c.dom.Element eleMap) {
		NodeList nl=eleMap.getChildNodes();
		RudeMap rudeMap=new RudeMap();
		for(int i=0;i<nl.getLength();i++){
			Node node=nl.item(i);
			if(node instanceof org.w3c.dom.Element){
				org.w3c.dom.Element ele=(org.w3c.dom.Element)node;
				// Children other than <entry> are ignored.
				if("entry".equals(ele.getTagName())){
					
					String key=XMLUtil.getAtrributeValueOf(ele, "key");
					// "*" matches all descendant elements in document order, so item(0) is the
					// entry's first child element; with none, item(0) is null and the key maps to
					// null.
					NodeList entryList=ele.getElementsByTagName("*");
					rudeMap.put(key, buildValueGroup((org.w3c.dom.Element)entryList.item(0)));
				}
			}
		}
		return rudeMap;
		
	}

	public static RudeRef buildRudeRef(org.w3c.dom.Element eleRef){
		RudeRef rudeRef=new RudeRef();
		rudeRef.setRef(XMLUtil.getChildText(eleRef));
		return rudeRef;
	}
	
}
