/*
 * WrapWeaver throws this framework exception when it cannot load or create a wrapper class.
 */
package nc.bs.framework.aop;

import nc.bs.framework.exception.FrameworkRuntimeException;

public class ProcessException extends FrameworkRuntimeException {

	public ProcessException() {
		super();
	}

	public ProcessException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public ProcessException(String msg) {
		super(msg);
	}

	/**
	 * Passes a null message, so only the cause is carried.
	 */
	public ProcessException(Throwable throwable) {
		super(null, throwable);
	}

}
