/*
 * Checked exception the scanners throw when a scan target is not the expected directory or jar
 * file.
 */
package nc.bs.framework.codesync.scanner;

public class ScanFormatException extends Exception {

	
	private static final long serialVersionUID = -7625708421398674108L;

	public ScanFormatException() {
		super();
	}
	
	public ScanFormatException(String message) {
		super(message);
	}
}
