/*
 * Adds the component's name to static thread-safe lists when the judged start and stop hooks run;
 * all instances share these lists.
 */
package nc.bs.framework.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nc.bs.framework.component.JudgeableServiceComponent;

/**
 * Records which judged components were started and stopped.
 */
public class JudgedService extends JudgeableServiceComponent {

	public static final List<String> started = new CopyOnWriteArrayList<String>();

	public static final List<String> stopped = new CopyOnWriteArrayList<String>();

	protected void toStart() {
		started.add(getComponentContext().getComponentName());
	}

	protected void toStop() {
		stopped.add(getComponentContext().getComponentName());
	}
}
