/*
 * Container of LightMeta components, with string properties and a parent container.
 */
package nc.bs.framework.core;

public interface LightContainer extends GenericContainer<LightMeta> {

	void setProperty(String key, String value);

	LightContainer getParent();

}
