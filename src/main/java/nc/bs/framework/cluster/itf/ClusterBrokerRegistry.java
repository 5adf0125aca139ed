package nc.bs.framework.cluster.itf;

/**
 * 集群节点注册器
 */
public interface ClusterBrokerRegistry {

	/**
	 * regist a broker into cluster roots
	 * @param broker
	 */
	public void registClusterBroker(ClusterBroker broker);	
	
	/**
	 * unregist a broker from cluster roots
	 * @param broker
	 */
	public void unregistClusterBroker(ClusterBroker broker);
	
}
