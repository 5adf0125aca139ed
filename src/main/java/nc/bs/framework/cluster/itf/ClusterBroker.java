package nc.bs.framework.cluster.itf;

/**
 * Interface for receiving cluster message
 */
public interface ClusterBroker {

	/**
	 * Receive the the cluster message, implementors should maintain the order
	 * of messages
	 * 
	 * @param message
	 * @throws ClusterServiceException
	 */
	public void receive(ClusterMessage message) throws ClusterServiceException;
}
