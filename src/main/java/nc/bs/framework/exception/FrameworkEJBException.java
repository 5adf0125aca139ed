package nc.bs.framework.exception;

/**
 * Failure of a component call made through a generated EJB.
 */
public class FrameworkEJBException extends FrameworkRuntimeException {

	/**
	 * Fixed so serialized exceptions stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	public FrameworkEJBException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
