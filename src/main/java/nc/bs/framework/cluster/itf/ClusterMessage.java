package nc.bs.framework.cluster.itf;

import java.io.Serializable;

/**
 * <p>
 * Clust message interface. any message sent to cluster must implements this
 * interface.
 * </p>
 * <p>
 * Clust message is the basic communication mechanism of the framework cluster
 * service. it must facilitate the following properties:
 * <ol>
 * <li>The message is sent by framework to the destination cluster broker
 * instance with network communication.</li>
 * <li>The message is push messate used for JVM broadcasting</li>
 * </ol>
 * </p>
 */
public interface ClusterMessage extends Serializable {

	/**
	 * Header names for the target server and the critical flag.
	 */
	public static final String TARGET_SERVER = "targetServer";

	/**
	 * Header lookup in AbstractClusterMessage ignores case and surrounding spaces, so these names
	 * match in any case.
	 */
	public static final String CRITICAL = "critical";

	/**
	 * <p>
	 * 获取此消息的headers
	 * </p>
	 * <p>
	 * 可以用此方法和header的name，value对来附加附加信息在ClusterMessage
	 * 这对扩展如记录消息的发送方，message ID等拥有上特别想用处
	 * </p>
	 * 
	 * @see ClusterMessageHeader
	 * @see ClusterMessage#addHeader(java.lang.String, java.lang.String)
	 * @return 所有消息附加header的集合
	 */
	public ClusterMessageHeader[] getHeaders();

	/**
	 * <p>
	 * 根据消息的header名称获取此消息的header
	 * </p>
	 * 
	 * @param headerName
	 *            所要获取的header名字
	 * @return 消息的Header对象，没有则返回null
	 */
	public ClusterMessageHeader getHeader(String headerName);

	/**
	 * <p>
	 * 增加一个消息头
	 * </p>
	 * <p>
	 * 可以用此方法和此方法的name，value对来附加附加信息在ClusterMessage
	 * 这对扩展如记录消息的发送方，message ID等拥有上特别想用处
	 * </p>
	 * 
	 * @see ClusterMessage#getHeaders()
	 * @see ClusterMessage#getHeader(java.lang.String)
	 * @param header
	 *            加入的消息头
	 * @return 加入消息头是否成功
	 */
	public boolean addHeader(ClusterMessageHeader header);

	/**
	 * @see ClusterMessage#getHeaders()
	 * @see ClusterMessage#getHeader(java.lang.String)
	 * @param name
	 *            加入的消息头名字
	 * @param value
	 *            加入的消息头的值
	 * @return 加入消息头是否成功
	 */
	public boolean addHeader(String name, String value);

	/**
	 * Get the value of the header with the name
	 * 
	 * @param name
	 * @return the value of header with the name, null if not exist of has no
	 *         value
	 * 
	 */
	public String getHeaderValue(String name);

	/**
	 * <p>
	 * 获取此消息的ID
	 * </p>
	 * <p>
	 * 若此消息ID没有设置，默认自动新生成ID，此Id是全球唯一的
	 * </p>
	 */
	public String getMessageId();

	/**
	 * 设置消息ID
	 * 手动设置的messageId是需要地方共同协调的
	 * 
	 * @param messageId
	 *            不能为null
	 * @throws IllegalArgumentException
	 *             如果messageId为null的时候
	 */
	public void setMessateId(String messageId);
}
