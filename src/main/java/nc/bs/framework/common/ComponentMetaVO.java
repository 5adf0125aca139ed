package nc.bs.framework.common;

import java.io.Serializable;

/**
 * Serializable summary of a component for remote listing: its name and its module.
 */
public class ComponentMetaVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String module;

	public ComponentMetaVO(String name, String module) {
		this.name = name;
		this.module = module;
	}

	public String getName() {
		return name;
	}

	public String getModule() {
		return module;
	}

}
