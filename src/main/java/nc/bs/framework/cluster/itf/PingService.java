package nc.bs.framework.cluster.itf;

/**
 * Ping service used for connection or cluster ping test
 * 
 */
public interface PingService {

	/**
	 * Ping service.
	 * 
	 * @param msg
	 *            The message to be ping
	 * 
	 * @return The message pong'ed.
	 */
	public String ping(String msg);
}
