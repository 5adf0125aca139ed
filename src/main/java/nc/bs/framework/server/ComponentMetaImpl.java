/*
 * Adds server-specific settings to the generic component meta: public and remote flags, a cluster
 * name and a transaction attribute, all plain mutable fields. Its container view is narrowed to
 * Container, it reports no EJB name, and its value object and toString identify it by container
 * and component name.
 */
package nc.bs.framework.server;

import nc.bs.framework.common.ComponentMetaVO;
import nc.bs.framework.core.AbstractMeta;
import nc.bs.framework.core.ComponentMeta;
import nc.bs.framework.core.Container;
import nc.bs.framework.core.TxAttribute;

/**
 * The meta of a component of a server container: AbstractMeta plus whether it is public and
 * remote, its cluster and transaction attributes.
 */
public class ComponentMetaImpl extends AbstractMeta implements ComponentMeta {

	private boolean _public;

	private boolean remote;

	private String cluster;

	/**
	 * Stays NONE until a setter changes it.
	 */
	private TxAttribute txAttribute = TxAttribute.NONE;

	public ComponentMetaImpl(Container container) {
		super(container);
	}

	public Container getContainer() {
		// The constructor takes a Container, so the cast narrows the base type back to it.
		return (Container) super.getContainer();
	}

	public boolean isPublic() {
		return _public;
	}

	public void setPublic(boolean _public) {
		this._public = _public;
	}

	public boolean isRemote() {
		return remote;
	}

	public void setRemote(boolean remote) {
		this.remote = remote;
	}

	public String getCluster() {
		return cluster;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}

	public TxAttribute getTxAttribute() {
		return txAttribute;
	}

	public void setTxAttribute(TxAttribute txAttribute) {
		this.txAttribute = txAttribute;
	}

	public String getEjbName() {
		// Always null for these metas.
		return null;
	}

	public ComponentMetaVO getComponentMetaVO() {
		return new ComponentMetaVO(getName(), getContainer().getName());
	}

	public String toString() {
		// For example, container "BizAppServer" and component "x" give "BizAppServer:x".
		return getContainer().getName() + ":" + getName();
	}
}
