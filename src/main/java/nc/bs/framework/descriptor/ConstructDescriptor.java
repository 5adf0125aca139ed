package nc.bs.framework.descriptor;

import java.util.Iterator;

import nc.vo.jcom.xml.XMLUtil;

import org.w3c.dom.Element;

/**
 * A definition of a constructor, according to the definition in the
 * corresponding deployment descriptor file.
 *
 */

public class ConstructDescriptor extends FactoryDescriptor {

	/**
	 * Describes a constructor call; its parameters are kept in the order of the parameter
	 * elements.
	 */
	public ConstructDescriptor() {
		/* Nothing to do. */
	}

	protected static ConstructDescriptor buildDescriptor(Element eleConstruct) {
		ConstructDescriptor descriptor = new ConstructDescriptor();
		Iterator itr = XMLUtil.getElementsByTagName(eleConstruct, "parameter");
		while (itr.hasNext()) {
			descriptor.addFactoryParameter(buildFactoryParameter((Element) itr.next()));
		}
		return descriptor;
	}

}
