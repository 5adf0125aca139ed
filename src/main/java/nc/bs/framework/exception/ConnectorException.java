/*
 * Unchecked base for transport failures of remote calls; the I/O and socket variants extend it, so
 * one catch covers both.
 */
package nc.bs.framework.exception;

/**
 * Transport failure of a remote call.
 */
public class ConnectorException extends FrameworkRuntimeException {

	private static final long serialVersionUID = 1L;

	public ConnectorException(String msg) {
		super(msg);
	}

	public ConnectorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
