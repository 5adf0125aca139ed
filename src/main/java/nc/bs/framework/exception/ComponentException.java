package nc.bs.framework.exception;

/**
 * Failure while looking up or building a component; carries the component's name when known.
 */
public class ComponentException extends FrameworkRuntimeException {

	private static final long serialVersionUID = 1L;

	public ComponentException(String msg) {
		super(msg);
	}

	public ComponentException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Example: name "foo" and msg "bad" give the message "component: foo, bad".
	 */
	public ComponentException(String name, String msg) {
		super("component: " + name + ", " + msg);
	}

	public ComponentException(String name, String msg, Throwable cause) {
		super("component: " + name + ", " + msg, cause);
	}
}
