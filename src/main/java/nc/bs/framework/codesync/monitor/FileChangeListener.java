/*
 * Declares one callback that receives the name of a changed item.
 */
package nc.bs.framework.codesync.monitor;

public interface FileChangeListener {
	/** 
		* 此方法可以在实现此接口后，由实现者重新书写,当有配置的目录或文件发生变化时，此方法将被调用 
		* @param changeItem <b>说明：</b>发生变化的项 
		*/  
	public void fileChanged(String changeItem);
}
