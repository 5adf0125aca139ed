/*
 * Unchecked wrapper for JMX failures, such as the malformed ObjectName reported by
 * ObjectNameFactory.
 */
package nc.bs.framework.jmx;

import nc.bs.framework.exception.FrameworkRuntimeException;

/**
 * JMX操作失败。
 */
public class JMXRuntimeException extends FrameworkRuntimeException {

	private static final long serialVersionUID = -3466530618939946126L;

	public JMXRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
