/*
 * Callback for when the server's content has finished loading.
 */
package nc.bs.framework.core;

public interface ServerListener {

	/** Server内容加载完成*/
	public void afterStarted();
	
}
