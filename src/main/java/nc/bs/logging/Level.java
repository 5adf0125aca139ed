/*
 * Wraps a java.util.logging level; only DEBUG (mapped to FINE) and OFF exist, since the
 * constructor is private.
 */
package nc.bs.logging;

/**
 * Log level, handed on to java.util.logging.
 */
public final class Level {

	public static final Level DEBUG = new Level(java.util.logging.Level.FINE);

	public static final Level OFF = new Level(java.util.logging.Level.OFF);

	/**
	 * Package-private so Log.setLevel can hand it to the JDK logger.
	 */
	final java.util.logging.Level julLevel;

	private Level(java.util.logging.Level julLevel) {
		this.julLevel = julLevel;
	}

	public String toString() {
		return julLevel.getName();
	}
}
