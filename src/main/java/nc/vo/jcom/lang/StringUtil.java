package nc.vo.jcom.lang;

import java.io.File;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True when s holds a character other than white space.
	 */
	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Literal replace of every find in src.
	 */
	public static String replaceAllString(String src, String find, String repl) {
		// Literal, not a regex, so "a.b" replaces only that exact text.
		return src.replace(find, repl);
	}

	public static String toString(String[] array) {
		return Arrays.toString(array);
	}

	/**
	 * Splits s at any of the delims characters, trimming tokens and leaving out empty ones as
	 * asked.
	 */
	public static String[] toArray(String s, String delims, boolean trimTokens, boolean ignoreEmptyTokens) {
		List<String> tokens = new ArrayList<String>();
		// Runs of delimiters give no empty tokens, so only trimming can leave one: "a, ,b" with
		// "," gives "a", "", "b".
		StringTokenizer st = new StringTokenizer(s, delims);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (trimTokens)
				token = token.trim();
			if (!ignoreEmptyTokens || token.length() > 0)
				tokens.add(token);
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * MD5 hex digest of the URLs with the size and modification time of each local file, so it
	 * changes when a watched file changes.
	 */
	public static String digest(URL[] urls) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			for (URL url : urls) {
				// The URL's path is read as a local file. For a non-file URL, length and
				// lastModified are 0 and only the URL text counts.
				File f = new File(url.getFile());
				md.update((url.toExternalForm() + '|' + f.length() + '|' + f.lastModified() + '\n').getBytes("UTF-8"));
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest())
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are both required in every Java SE runtime.
			throw new IllegalStateException(e);
		}
	}
}
