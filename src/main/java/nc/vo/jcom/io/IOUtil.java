package nc.vo.jcom.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO helpers.
 */
public class IOUtil {

	/**
	 * Closes c, if not null, ignoring any IOException.
	 */
	public static void close(Closeable c) {
		if (c == null)
			return;
		try {
			// A failure on close is dropped, so cleanup code never throws from here.
			c.close();
		} catch (IOException e) {
		}
	}
}
