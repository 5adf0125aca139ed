package nc.bs.framework.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nc.bs.framework.component.AbstractServiceComponent;

/**
 * A service component that records the container it is started in.
 */
public class Recorder extends AbstractServiceComponent {

	/**
	 * Static and never cleared here, so names from earlier starts in the same JVM stay; the
	 * copy-on-write list tolerates adds and reads from different threads.
	 */
	public static final List<String> started = new CopyOnWriteArrayList<String>();

	public void start() throws Exception {
		super.start();
		started.add(getComponentContext().getContainer().getName());
	}
}
