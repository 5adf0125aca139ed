package nc.bs.framework.common;

import java.io.Serializable;

/**
 * Serializable summary of a component for remote listing.
 */
public class ComponentMetaVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String module;

	private String[] interfaces;

	private String[] alias;

	private boolean remote;

	private String txAttribute;

	private String cluster;

	public ComponentMetaVO(String name, String module, String[] interfaces, String[] alias, boolean remote,
			String txAttribute, String cluster) {
		this.name = name;
		this.module = module;
		this.interfaces = interfaces;
		this.alias = alias;
		this.remote = remote;
		this.txAttribute = txAttribute;
		this.cluster = cluster;
	}

	public String getName() {
		return name;
	}

	public String getModule() {
		return module;
	}

	public String[] getInterfaces() {
		return interfaces;
	}

	public String[] getAlias() {
		return alias;
	}

	public boolean isRemote() {
		return remote;
	}

	public String getTxAttribute() {
		return txAttribute;
	}

	public String getCluster() {
		return cluster;
	}

}
