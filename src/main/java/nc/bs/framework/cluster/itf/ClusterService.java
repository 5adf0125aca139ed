package nc.bs.framework.cluster.itf;

import nc.bs.framework.common.NCLocator;

/**
 * <p>
 * 这里提供一些集群操作的工具方法
 * </p>
 * <p>
 * 此方法为上层推出，在应用里面可以使用以下方法获取集群的服务接口
 * </p>
 * 
 * @see ClusterMessage
 * @see ClusterSender
 * @deprecated use the default JVM lookup service instead
 */
@Deprecated
public class ClusterService {

    /**
     * Get the cluster sender for this JVM
     * @return the cluster sender
     */
    @Deprecated
	public static ClusterSender getJMSSender(){
		// Looks up the sender registered under the ClusterSender interface name.
		return (ClusterSender) NCLocator.getInstance().lookup(ClusterSender.class.getName());
	}
}
