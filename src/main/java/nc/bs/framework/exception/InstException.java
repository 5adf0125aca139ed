/*
 * Raised when building a component fails; both constructors prefix the message with the component
 * name through ComponentException.
 */
package nc.bs.framework.exception;

/**
 * Failure while instantiating a component.
 */
public class InstException extends ComponentException {

	private static final long serialVersionUID = 1L;

	public InstException(String name, String msg) {
		super(name, msg);
	}

	public InstException(String name, String msg, Throwable cause) {
		super(name, msg, cause);
	}
}
