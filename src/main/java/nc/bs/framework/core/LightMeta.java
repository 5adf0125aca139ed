/*
 * A Meta whose container is narrowed to a LightContainer.
 */
package nc.bs.framework.core;

public interface LightMeta extends Meta {
	

	/**
	 * bean所在container.
	 */
	LightContainer getContainer();

}
