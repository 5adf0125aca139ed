/*
 * Handles a change by printing the name followed directly by "changed".
 */
package nc.bs.framework.codesync.monitor;

public class CodeSyncListener implements FileChangeListener {

	@Override
	public void fileChanged(String fileName) {
		System.out.println(fileName+"changed");
	}
}
