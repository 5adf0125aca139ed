package nc.bs.framework.exception;

/**
 * An I/O failure of a remote request.
 */
public class ConnectorIOException extends ConnectorException {

	/**
	 * Fixed so serialized exceptions stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	public ConnectorIOException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
