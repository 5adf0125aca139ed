/*
 * Checked framework exception signalling that a server is offline, built with no message, a
 * message, or a message plus cause.
 */
package nc.bs.framework.cluster.impl;

import nc.bs.framework.exception.FrameworkException;

public class ServerOfflineException extends FrameworkException{
	private static final long serialVersionUID = -2897525677316918103L;

	public ServerOfflineException() {
		super();
	}

	public ServerOfflineException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public ServerOfflineException(String msg) {
		super(msg);
	}
}
