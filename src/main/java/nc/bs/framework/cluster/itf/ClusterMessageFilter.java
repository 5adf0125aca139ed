package nc.bs.framework.cluster.itf;

/**
 * <p>
 * 用途：
 * <ol>
 * <li>进行消息线分发</li>
 * <li>调整消息接收顺序</li>
 * </ol>
 * </p>
 */
public interface ClusterMessageFilter {

	/**
	 * <p>
	 * 这个方法决定要不宜接收这个集群消息
	 * </p>
	 * <p>
	 * 注意：此时消息还处在发起线中，请使用最快的方式来本方法操作
	 * </p>
	 * 
	 * @param message
	 * @return <code>true</code>接收此消息，反之<code>false</code>
	 */
	public boolean accept(ClusterMessage message);

}
