package nc.bs.framework.exception;

/**
 * Failure while deploying a module or a resource into a container.
 */
public class DeployException extends FrameworkRuntimeException {

	/**
	 * Fixed so serialized exceptions stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	public DeployException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
