package nc.bs.framework.exception;

/**
 * A socket failure of a remote request: the server cannot be reached.
 */
public class ConnectorSocketException extends ConnectorException {

	/**
	 * Fixed so serialized exceptions stay readable after compatible changes, cause included.
	 */
	private static final long serialVersionUID = 1L;

	public ConnectorSocketException(String msg) {
		super(msg);
	}

	public ConnectorSocketException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
