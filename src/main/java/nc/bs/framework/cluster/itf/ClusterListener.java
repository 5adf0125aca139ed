package nc.bs.framework.cluster.itf;

/**
 * <p>
 * 接收到任何Cluster消息
 * </p>
 * <p>
 * 只要向组件注册集群消息监听器就可以接收到组件
 * </p>
 */
public interface ClusterListener {

	/**
	 * <p>
	 * 接收到集群消息，框架将自动调用本方法
	 * </p>
	 * <p>
	 * 注意controller可以多个线程并发调用
	 * </p>
	 * <p>
	 * 消息的接收在同步模式的时候能保证收到消息的顺序
	 * </p>
	 * 
	 * @param message
	 *            这条方法是cluster框架投递上来的消息
	 */
	public void onMessage(ClusterMessage message);

}
