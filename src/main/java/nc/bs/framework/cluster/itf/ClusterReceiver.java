package nc.bs.framework.cluster.itf;

/**
 * <p>
 * Interface for the receiver of the cluster message
 * </p>
 * 
 */
public interface ClusterReceiver {

    /**
     * <p>
     * 注册广播消息监听器
     * </p>
     * <p>
     * 注册后的所有的ClusterMessage此监听器都能接收到
     * </p>
     * @param listener ClusterMessage的监听器
     * @param filter filter used to filter cluster message
     * @throws ClusterServiceException 背景出现异常
     */
	public void addClusterListener(ClusterListener listener,ClusterMessageFilter filter)
			throws ClusterServiceException;


    /**
     * <p>
     * 解出册广播消息监听器
     * </p>
     * <p>
     * 解除后的所有的ClusterMessage此监听器都不能接收到
     * </p>
     * @param listener ClusterMessage的监听器
     * @param filter filter used to filter cluster message
     * @throws ClusterServiceException 背景出现异常
     */
	public void removeClusterListener(ClusterListener listener,ClusterMessageFilter filter)
			throws ClusterServiceException;

}
