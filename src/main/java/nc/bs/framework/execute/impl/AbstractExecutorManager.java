/*
 * Holds state shared by every manager: a counter that names runs, and a synchronized map from each
 * item to its running Thread or WorkItem.
 */
package nc.bs.framework.execute.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nc.bs.framework.execute.ExecutorManager;

public abstract class AbstractExecutorManager implements ExecutorManager {

	private static int runnableNumber = 0;

	private static Map runnables = Collections.synchronizedMap(new HashMap());

	public AbstractExecutorManager() {
	}

	public static synchronized String nextRunnableID() {
		// Synchronization keeps the post-increment atomic; for example, successive calls give
		// "Runnable-0", then "Runnable-1".
		return "Runnable-" + runnableNumber++;
	}

	public static Map getRunnables() {
		return runnables;
	}
}
