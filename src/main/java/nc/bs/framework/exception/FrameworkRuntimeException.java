/*
 * Unchecked root of the framework's exceptions: component, connector, deploy, EJB and JMX failures
 * extend it, so one catch covers them all.
 */
package nc.bs.framework.exception;

/**
 * Base unchecked exception of the framework.
 */
public class FrameworkRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FrameworkRuntimeException() {
		super();
	}

	public FrameworkRuntimeException(String msg) {
		super(msg);
	}

	public FrameworkRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
