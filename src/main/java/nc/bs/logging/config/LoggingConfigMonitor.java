/*
 * Every PERIOD milliseconds a daemon Timer compares the logging config file's modification time
 * and, on a change, rereads the file into the LogManager. start and stop are synchronized, and
 * start does nothing when the property is unset or a timer is already running.
 */
package nc.bs.logging.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.LogManager;

import nc.bs.logging.Log;

/**
 * Rereads the java.util.logging configuration file (system property
 * java.util.logging.config.file) into the LogManager whenever the file changes.
 */
public class LoggingConfigMonitor {

	/**
	 * Poll interval and first delay, in milliseconds.
	 */
	private static final long PERIOD = 10000;

	private Timer timer;

	private long lastModified;

	public synchronized void start() {
		String path = System.getProperty("java.util.logging.config.file");
		if (path == null || timer != null)
			return;
		final File file = new File(path);
		// Recorded before the first tick so an unchanged file is not reread at once.
		lastModified = file.lastModified();
		timer = new Timer("LoggingConfigMonitor", true);
		timer.schedule(new TimerTask() {
			public void run() {
				check(file);
			}
		}, PERIOD, PERIOD);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void check(File file) {
		long modified = file.lastModified();
		// lastModified gives 0 for a missing file, so a deleted file is skipped instead of being
		// read.
		if (modified == 0 || modified == lastModified)
			return;
		// Updated before reading, so a file that fails to load is tried again only after it
		// changes again.
		lastModified = modified;
		try {
			InputStream in = new FileInputStream(file);
			try {
				LogManager.getLogManager().readConfiguration(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.getInstance(LoggingConfigMonitor.class).error("reload logging config error: " + file, e);
		}
	}
}
