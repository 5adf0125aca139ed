/*
 * Checked counterpart of FrameworkRuntimeException; its three constructors pass message and cause
 * to Exception unchanged.
 */
package nc.bs.framework.exception;

/**
 * Checked exception of the framework.
 */
public class FrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public FrameworkException() {
		super();
	}

	public FrameworkException(String msg) {
		super(msg);
	}

	public FrameworkException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
