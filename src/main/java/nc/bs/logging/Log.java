/*
 * Wraps the java.util.logging Logger of the same name. Each write first goes to Logger.trace for
 * thread tracing, then, if its level is enabled, is logged with the thread's MDC text in front.
 * getInstance builds a new Log on every call, while the JDK hands back the same underlying logger
 * for a name.
 */
package nc.bs.logging;

/**
 * Named logger handing its records on to java.util.logging; the thread's MDC is put before
 * each message.
 */
public class Log {

	private final java.util.logging.Logger jul;

	private Log(String name) {
		jul = java.util.logging.Logger.getLogger(name);
	}

	public static Log getInstance(Class clazz) {
		return new Log(clazz.getName());
	}

	public static Log getInstance(String name) {
		return new Log(name);
	}

	public void setLevel(Level level) {
		jul.setLevel(level.julLevel);
	}

	public boolean isDebugEnabled() {
		return jul.isLoggable(java.util.logging.Level.FINE);
	}

	public boolean isInfoEnabled() {
		return jul.isLoggable(java.util.logging.Level.INFO);
	}

	public void debug(Object msg) {
		log(java.util.logging.Level.FINE, msg, null);
	}

	public void info(Object msg) {
		log(java.util.logging.Level.INFO, msg, null);
	}

	public void warn(Object msg) {
		log(java.util.logging.Level.WARNING, msg, null);
	}

	public void warn(Object msg, Throwable t) {
		log(java.util.logging.Level.WARNING, msg, t);
	}

	public void error(Object msg) {
		log(java.util.logging.Level.SEVERE, msg, null);
	}

	public void error(Object msg, Throwable t) {
		log(java.util.logging.Level.SEVERE, msg, t);
	}

	/**
	 * Tracing runs before the level check, so traced threads record messages even at disabled
	 * levels. A Throwable given as the message also becomes the logged exception; e.g. error(ex)
	 * logs ex's text together with its stack trace.
	 */
	private void log(java.util.logging.Level level, Object msg, Throwable t) {
		Logger.trace(msg);
		if (!jul.isLoggable(level))
			return;
		if (t == null && msg instanceof Throwable)
			t = (Throwable) msg;
		// logp is given the logger name as source class and a null method, so the record names no
		// inferred caller.
		jul.logp(level, jul.getName(), null, Logger.mdcText() + msg, t);
	}
}
