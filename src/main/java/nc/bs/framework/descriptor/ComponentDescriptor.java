/*
 * Holds one component definition taken from a deployment descriptor element. buildDescriptor reads
 * the element's attributes, then its interface, implementation, construct or factory-method, and
 * property children. It then calls afterInit so that the name falls back to the first interface or
 * the implementation class. Components that are not public are forced to be non-remote, to cluster
 * "NONE" and to no alias support.
 */
package nc.bs.framework.descriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import nc.bs.framework.core.common.PropertyHolder;
import nc.vo.jcom.xml.XMLUtil;

import org.w3c.dom.Element;

/**
 * A definition of a component, according to the definition in the corresponding
 * deployment descriptor file.
 *
 */

public class ComponentDescriptor {

	private String name;

	private String description;

	/**
	 * Default priority; buildDescriptor replaces it only when a priority value is given, parsed
	 * with Integer.parseInt.
	 */
	private int priority = 10; 

	// 'singleton' or 'prototype'
	private boolean singleton = true;

	private boolean remote = false;

	private String implClassName;

	/**
	 * The first entry is the primary interface, used by getInterfaceClassName and by the name
	 * fallback.
	 */
	private ArrayList<String> itfClassNameList = new ArrayList<String>(4);

	private String cluster = "NORMAL";

	/**
	 * With alias support, holds the full interface text including any '@' suffix.
	 */
	private ArrayList<String> aliasList = new ArrayList<String>(4);

	private boolean supportAlias;

	/**
	 * Set to true by buildDescriptor only for public components whose remote attribute is "true".
	 */
	private boolean published = false;

	private FactoryDescriptor factoryDescriptor;

	private LinkedList<PropertyHolder> propertyHolders = new LinkedList<PropertyHolder>();

	// 'CMT','BMT','NONE'
	private String txAttribute = "NONE";

	public ComponentDescriptor() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setSingleton(boolean singleton) {
		this.singleton = singleton;
	}

	public void setImplClassName(String implClassName) {
		this.implClassName = implClassName;
	}

	/**
	 * Replaces the first interface name; the list must already hold an entry, otherwise set throws
	 * IndexOutOfBoundsException.
	 */
	public void setInterfaceClassName(String interfaceClassName) {
		itfClassNameList.set(0, interfaceClassName);
	}

	public void setFactoryDescriptor(FactoryDescriptor desc) {
		factoryDescriptor = desc;
	}

	public boolean isPublic() {
		return published;
	}

	public void setPublic(boolean bPublic) {
		this.published = bPublic;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Fills the name lazily when it is still null, trying the first alias, then the first
	 * interface, then the implementation class; once set, the name is kept.
	 */
	public String getName() {
		if (name == null) {
			if (aliasList.size() > 0)
				name = aliasList.get(0);
			else
				name = getInterfaceClassName() == null ? implClassName : getInterfaceClassName();
		}
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImplClassName() {
		return implClassName;
	}

	public String getInterfaceClassName() {
		if (itfClassNameList.size() > 0) {
			return itfClassNameList.get(0);
		}
		return null;
	}

	public FactoryDescriptor getFactoryDescriptor() {
		return factoryDescriptor;
	}

	public void addPropertyHolder(PropertyHolder propertyHolder) {
		propertyHolders.add(propertyHolder);
	}

	/**
	 * Returns a new array in insertion order.
	 */
	public PropertyHolder[] getPropertyHolders() {
		return propertyHolders.toArray(new PropertyHolder[propertyHolders
				.size()]);
	}

	public boolean isSingleton() {
		return singleton;
	}

	public boolean isRemote() {
		return remote;
	}

	public void setRemote(boolean remote) {
		this.remote = remote;
	}

	public void setTxAttribute(String tx) {
		this.txAttribute = tx;
	}

	public String getTxAttribute() {
		return txAttribute;
	}

	/**
	 * Unlike getName, this skips aliases, so for a built descriptor the name becomes the stripped
	 * first interface, or the implementation class when there is none.
	 */
	public void afterInit() {
		if (name == null) {
			this.name = getInterfaceClassName() == null ? implClassName : getInterfaceClassName();
		}
	}

	public void addInterfaceClassName(String name) {
		itfClassNameList.add(name);
	}

	public String[] getInterfaceClassNames() {
		String[] itfs = new String[itfClassNameList.size()];
		itfClassNameList.toArray(itfs);
		return itfs;
	}

	/**
	 * Duplicates are ignored, so the alias order follows first occurrence.
	 */
	public void addAlia(String name) {
		if (!aliasList.contains(name))
			aliasList.add(name);
	}

	public String[] getAlias() {
		String[] alias = new String[aliasList.size()];
		aliasList.toArray(alias);
		return alias;
	}

	protected static ComponentDescriptor buildDescriptor(Element eleComponent, boolean bPublic) {
		ComponentDescriptor compDesc = new ComponentDescriptor();
		compDesc.setName(XMLUtil.getAtrributeValueOf(eleComponent, "name"));
		String strPriority = XMLUtil.getAtrributeValueOf(eleComponent, "priority");
		if (strPriority != null) {
			compDesc.setPriority(Integer.parseInt(strPriority));
		}

		String strSingleton = XMLUtil.getAtrributeValueOf(eleComponent, "singleton");
		// Prototype only when the attribute is present and not exactly "true"; "TRUE" or "false"
		// both give prototype, and an absent attribute gives singleton.
		if ((strSingleton != null) && (!"true".equals(strSingleton))) {
			compDesc.setSingleton(false);
		} else {
			compDesc.setSingleton(true);
		}

		// Replaces the "NORMAL" default with the attribute value, even when none is given;
		// non-public components later get "NONE".
		String strCluster = XMLUtil.getAtrributeValueOf(eleComponent, "cluster");
		compDesc.setCluster(strCluster);

		if (bPublic) {
			String remote = XMLUtil.getAtrributeValueOf(eleComponent, "remote");
			// tx is accepted only for public remote components, compared ignoring case and stored
			// upper-cased, so "cmt" becomes "CMT"; any other value leaves "NONE".
			if ((remote != null) && ("true".equals(remote))) {
				compDesc.setPublic(true);
				compDesc.setRemote(true);

				String tx = XMLUtil.getAtrributeValueOf(eleComponent, "tx");
				if (("CMT".equalsIgnoreCase(tx))
						|| ("BMT".equalsIgnoreCase(tx))
						|| ("NONE".equalsIgnoreCase(tx))) {
					compDesc.setTxAttribute(tx.toUpperCase());
				}
			} else {
				compDesc.setRemote(false);
			}
		} else {
			compDesc.setPublic(false);
			compDesc.setRemote(false);
			compDesc.setCluster("NONE");
		}

		// Alias support is on only for public components whose attribute equals "true" ignoring
		// case; otherwise the field stays false.
		if (!bPublic) {
			compDesc.setSupportAlias(false);
		} else {
			String supprotAlias = XMLUtil.getAtrributeValueOf(eleComponent, "supportAlias");
			if ("true".equalsIgnoreCase(supprotAlias))
				compDesc.setSupportAlias(true);
		}

		compDesc.setDescription(XMLUtil.getChildNodeValueOf(eleComponent, "description"));

		Iterator itrInterfaces = XMLUtil.getElementsByTagName(eleComponent, "interface");
		while (itrInterfaces.hasNext()) {
			String itfName = XMLUtil.getValueOf((Element) itrInterfaces.next());
			// "a.IFoo@v2" yields interface "a.IFoo" and, with alias support, alias "a.IFoo@v2"; a
			// leading '@' is not treated as a separator, so the whole text is kept.
			int endPos = itfName.indexOf('@');
			endPos = endPos > 0 ? endPos : itfName.length();
			if (compDesc.isSupportAlias()) {
				compDesc.addAlia(itfName);
				compDesc.addInterfaceClassName(itfName.substring(0, endPos));
			} else {
				compDesc.addInterfaceClassName(itfName.substring(0, endPos));
			}
		}
		compDesc.setImplClassName(XMLUtil.getChildNodeValueOf(eleComponent, "implementation"));

		// Only the first construct element is used. Because factory-method is read afterwards, it
		// replaces the construct descriptor when both exist.
		Iterator eleConstructs = XMLUtil.getElementsByTagName(eleComponent, "construct");
		if (eleConstructs.hasNext()) {
			Element construct = (Element) eleConstructs.next();
			compDesc.setFactoryDescriptor(ConstructDescriptor.buildDescriptor(construct));
		}

		Iterator eleFactoryMethod = XMLUtil.getElementsByTagName(eleComponent, "factory-method");
		if (eleFactoryMethod.hasNext()) {
			Element factoryMethod = (Element) eleFactoryMethod.next();
			compDesc.setFactoryDescriptor(FactoryMethodDescriptor.buildDescriptor(factoryMethod));
		}

		// Property holders are kept in document order.
		Iterator propertyElememts = XMLUtil.getElementsByTagName(eleComponent, "property");
		while (propertyElememts.hasNext()) {
			Element property = (Element) propertyElememts.next();
			compDesc.addPropertyHolder(ComponentDescriptor.buildPropertyHolder(property));
		}

		compDesc.afterInit();

		return compDesc;
	}

	public void setCluster(String clusterAttr) {
		this.cluster = clusterAttr;
	}

	public String getCluster() {
		return cluster;
	}

	public void setSupportAlias(boolean b) {
		this.supportAlias = b;
	}

	public boolean isSupportAlias() {
		return supportAlias;
	}

	/**
	 * The holder's value is built from the first child element of the property element.
	 */
	protected static PropertyHolder buildPropertyHolder(Element construct) {
		PropertyHolder holder = new PropertyHolder();
		holder.setName(XMLUtil.getAtrributeValueOf(construct, "name"));
		Element ele = XMLUtil.getFirstChildElement(construct);
		holder.setValue(ValueGroupHelper.buildValueGroup(ele));
		return holder;

	}
}
