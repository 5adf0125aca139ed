/*
 * Refreshes its owner through a single update call.
 */
package nc.bs.framework.core;

public interface Updatable {

	public abstract void update();

}
