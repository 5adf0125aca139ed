/*
 * Implements every ExtensionProcessor callback as a no-op. A subclass overrides only the deploy,
 * deploy-end, start or stop hook it needs, and inherits empty behaviour for the rest.
 */
package nc.bs.framework.core;

import javax.xml.stream.XMLStreamReader;

/**
 * ExtensionProcessor的空实现
 */
public class ExtensionProcessorSupport implements ExtensionProcessor {

	/**
	 * @see nc.bs.framework.core.ExtensionProcessor#processAtDeploy(nc.bs.framework.core.GenericContainer,
	 *      nc.bs.framework.core.Meta, javax.xml.stream.XMLStreamReader)
	 */
	public void processAtDeploy(GenericContainer<?> container, Meta meta,
			XMLStreamReader r) {

	}

	/**
	 * The start hook does nothing here, so components deployed with this processor get no extra
	 * start work.
	 */
	public void processAtStart(GenericContainer<?> container, Meta meta) {
	
	}

	/**
	 * @see nc.bs.framework.core.ExtensionProcessor#processAtStop(nc.bs.framework.core.GenericContainer,
	 *      nc.bs.framework.core.Meta)
	 */
	public void processAtStop(GenericContainer<?> container, Meta meta) {

	}
	/**
	 * The hook for the end of a part's deployment is empty as well.
	 */
	public void processAtDeployEnd(GenericContainer<?> container, Meta meta) {
		
	}

}
