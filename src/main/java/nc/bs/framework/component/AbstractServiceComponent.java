package nc.bs.framework.component;

import nc.bs.framework.core.GenericContainer;
import nc.bs.logging.Log;

/**
 * Service component whose start and stop only keep the started flag; subclasses add the work.
 */
public abstract class AbstractServiceComponent extends AbstractContextAwareComponent<GenericContainer<?>> implements
		ServiceComponent {

	/**
	 * Volatile so isStarted in another thread sees the latest start or stop.
	 */
	private volatile boolean started;

	private Log log;

	public void start() throws Exception {
		setStarted(true);
	}

	public void stop() throws Exception {
		setStarted(false);
	}

	public boolean isStarted() {
		return started;
	}

	protected void setStarted(boolean started) {
		this.started = started;
	}

	protected Log getLog() {
		// Created on first use, for the runtime subclass rather than this class.
		if (log == null)
			log = Log.getInstance(getClass());
		return log;
	}

}
