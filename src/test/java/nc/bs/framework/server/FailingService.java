package nc.bs.framework.server;

import nc.bs.framework.component.AbstractServiceComponent;

/**
 * A service component whose start fails.
 */
public class FailingService extends AbstractServiceComponent {

	/**
	 * This start always throws, so a module holding this component ends up as an error module.
	 */
	public void start() throws Exception {
		throw new IllegalStateException("cannot start");
	}
}
