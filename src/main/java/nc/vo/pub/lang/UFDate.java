package nc.vo.pub.lang;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Date, written yyyy-MM-dd.
 */
public class UFDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String PATTERN = "yyyy-MM-dd";

	private final String value;

	/**
	 * @throws IllegalArgumentException when s does not match the pattern
	 */
	public UFDate(String s) {
		String t = s.trim();
		SimpleDateFormat f = new SimpleDateFormat(PATTERN);
		f.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		if (f.parse(t, pos) == null || pos.getIndex() != t.length())
			throw new IllegalArgumentException("not a " + PATTERN + " value: " + s);
		value = t;
	}

	public boolean equals(Object o) {
		return o instanceof UFDate && (((UFDate) o).value.equals(value));
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}
}
