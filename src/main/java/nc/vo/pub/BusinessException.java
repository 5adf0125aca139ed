/*
 * Checked exception for business-level failures that wraps a cause, with or without a message of
 * its own.
 */
package nc.vo.pub;

/**
 * Checked business-level exception.
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusinessException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public BusinessException(Throwable cause) {
		super(cause);
	}
}
