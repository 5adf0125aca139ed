package nc.bs.framework.exception;

/**
 * Failure while enhancing a component.
 */
public class EnhanceException extends ComponentException {

	private static final long serialVersionUID = 1L;

	/**
	 * No component name here, so msg goes into the message unprefixed.
	 */
	public EnhanceException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
