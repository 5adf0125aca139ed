package nc.bs.framework.cluster.itf;

/**
 * <p>
 * 框架内置的ClusterMessage发送器
 * </p>
 * <p>
 * 这个是任何组件系统都可以使用的发送器
 * </p>
 * 
 */
public interface ClusterSender {

    /**
     * <p>
     * 发送ClusterMessage
     * </p>
     * <p>
     * 使用本方法发送消息，框架保证消息传递到所有JVM之上
     * </p>
     * 
     * @param message
     *            <code>CusterMessage</code>类型
     * @throws ClusterServiceException
     *             在发送时候出现异常
     */
	public void sendMessage(ClusterMessage message)
			throws ClusterServiceException;

}
