package nc.bs.framework.descriptor;

import java.util.ArrayList;

import nc.bs.framework.core.common.FactoryParameter;
import nc.vo.jcom.xml.XMLUtil;

import org.w3c.dom.Element;

/**
 * A definition which can find the ability to get values of the parameters. This
 * means, that the attribute of the parameter can be provided with a String and
 * the type can be provided with a class name of the parameters value.
 *
 */

public class FactoryDescriptor {
	/**
	 * Parameters are kept in the order they are added, which is the order of the elements in the
	 * descriptor file.
	 */
	private ArrayList<FactoryParameter> list = new ArrayList<FactoryParameter>();
	
	public FactoryDescriptor() {
		/* Nothing to do. */
	}
	
	public FactoryParameter[] getFactoryParameters() {
		FactoryParameter[] paraArray = new FactoryParameter[list.size()];
		list.toArray(paraArray);
		return paraArray;
	}
	
	
	public void addFactoryParameter(FactoryParameter factoryParameter) {
		list.add(factoryParameter);
	}
	
	/**
	 * Takes the type attribute and builds the value from the first child element of the parameter.
	 */
	protected static FactoryParameter buildFactoryParameter(Element eleParameter) {
		FactoryParameter factory = new FactoryParameter();
		factory.setType(XMLUtil.getAtrributeValueOf(eleParameter, "type"));
		factory.setValue(ValueGroupHelper.buildValueGroup(XMLUtil.getFirstChildElement(eleParameter)));
		return factory;
	}
}
