package nc.vo.pub.lang;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Date and time, written yyyy-MM-dd HH:mm:ss.
 */
public class UFDateTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	private final String value;

	/**
	 * @throws IllegalArgumentException when s does not match the pattern
	 */
	public UFDateTime(String s) {
		String t = s.trim();
		SimpleDateFormat f = new SimpleDateFormat(PATTERN);
		f.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		if (f.parse(t, pos) == null || pos.getIndex() != t.length())
			throw new IllegalArgumentException("not a " + PATTERN + " value: " + s);
		value = t;
	}

	public boolean equals(Object o) {
		return o instanceof UFDateTime && (((UFDateTime) o).value.equals(value));
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}
}
