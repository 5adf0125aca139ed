/*
 * Reports whether its owner needs a redeploy or an update.
 */
package nc.bs.framework.core;

public interface Versionable {
	
	public boolean needRedeploy();
	
	public boolean needUpdate();

}
