package nc.bs.framework.datatool;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is a utility calss
 * <P>
 */
public class CommonUtils{


	/**
	 * Error
	 */

	public static void error(String msg, Exception e){
		System.out.println(msg);
		e.printStackTrace();
	}

	/**
	 * Error
	 */

	public static void error(Exception e){
		e.printStackTrace();
	}

	/**
	 * error and exit
	 */
	public static void errorWithExit(Exception e){
		e.printStackTrace();
		System.exit(-1);
	}

	/**
	 * debug info, currently not output
	 */

	public static void debug(Object obj) {
	}

	/**
	 * show info
	 */

	public static void info(Object obj) {
		System.out.println(obj.toString());
	}

	/**
	 * dump Hsahtable contents
	 */
	public static void dumpHashtable(Hashtable hash){
		if(hash == null) return;
		Enumeration enu = hash.keys();
		Object key = null;
		Object value = null;
		debug("Hashtable Contents : ");
		while(enu.hasMoreElements()){
			key = enu.nextElement();
			value = hash.get(key);
			debug("\t" + key +" = " +value);
		}
	}

	/**
	 * remove the last slash / or \ in the end of String path
	 * @param path
	 * @return
	 */

	public static String removeLastSlash(String path){
		String removedPath = path;
		if(removedPath == null)
			return removedPath;
		// All trailing separators are removed, not just one. For example, "a/b//" becomes "a/b",
		// and "/" becomes "".
		while(removedPath.endsWith("\\")||removedPath.endsWith("/")){
			removedPath = removedPath.substring(0, removedPath.length()-1);
		}
		return removedPath;
	}

	/**
	 *
	 * if a string is all space, change this string to null
	 */

	public static String spaceToNull(String oriMsg){
		String msg = oriMsg;
		if(msg != null){
			// Returns null for null or whitespace-only input; otherwise returns the trimmed
			// string.
			msg = msg.trim();
			if(msg.length() == 0)
				msg = null;
		}
		return msg;
	}
}
