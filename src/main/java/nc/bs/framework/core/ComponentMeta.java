/*
 * A read-only view of a component's deployment attributes: visibility, remote access, transaction,
 * cluster mode, remote name and owning container. getComponentMetaVO gives a value-object form.
 */
package nc.bs.framework.core;

import nc.bs.framework.common.ComponentMetaVO;

/**
 * 获取组件的属性
 */
public interface ComponentMeta extends Meta {

	/**
	 * CLUSTER_SP and NORMAL are the cluster values declared for comparison with getCluster.
	 */
	final static String CLUSTER_SP = "SP";

	final static String NORMAL = "NORMAL";

	/**
	 * 是否公用
	 */
	boolean isPublic();

	/**
	 * 是否远程可用
	 */
	boolean isRemote();

	/**
	 * 事务属性
	 */
	TxAttribute getTxAttribute();
	
	/**
	 * 集群属性
	 */
	String getCluster();
	
	/**
	 * 远程名
	 */
	String getEjbName();
	
	/**
	 * 获得所处的容器
	 */
	Container getContainer();
	
	ComponentMetaVO getComponentMetaVO();
	
   
}
