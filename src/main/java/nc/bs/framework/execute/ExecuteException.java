package nc.bs.framework.execute;

import nc.bs.framework.exception.FrameworkException;

/**
 * The executor manager could not schedule a work.
 */
public class ExecuteException extends FrameworkException {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, unlike the framework's runtime exceptions, so callers must handle it.
	 */
	public ExecuteException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
