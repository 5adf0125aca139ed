/*
 * Rejects a component description; the one-argument form keeps the plain message, while the named
 * forms prepend "component: name, " through ComponentException.
 */
package nc.bs.framework.exception;

/**
 * A component description that cannot be registered.
 */
public class InvalidException extends ComponentException {

	private static final long serialVersionUID = 1L;

	public InvalidException(String msg) {
		super(msg);
	}

	public InvalidException(String name, String msg) {
		super(name, msg);
	}

	public InvalidException(String name, String msg, Throwable cause) {
		super(name, msg, cause);
	}
}
