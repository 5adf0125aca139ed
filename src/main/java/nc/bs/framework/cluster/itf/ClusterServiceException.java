package nc.bs.framework.cluster.itf;

import nc.bs.framework.exception.FrameworkRuntimeException;

/**
 * Unchecked failure of a cluster service (sending, receiving, storing messages).
 */
public class ClusterServiceException extends FrameworkRuntimeException {
	private static final long serialVersionUID = 1L;

	public ClusterServiceException(String msg) {
		super(msg);
	}

	public ClusterServiceException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
