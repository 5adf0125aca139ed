package nc.vo.pub.lang;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * A value kept as its text, which must match a SimpleDateFormat pattern.
 */
abstract class UFLiteral implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	/**
	 * @throws IllegalArgumentException when s does not match the pattern
	 */
	UFLiteral(String s, String pattern) {
		String t = s.trim();
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		// Non-lenient, so an out-of-range field such as month 13 fails instead of rolling into the
		// next year.
		f.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// parse stops at the first character it cannot match; the index check rejects any trailing
		// text.
		if (f.parse(t, pos) == null || pos.getIndex() != t.length())
			throw new IllegalArgumentException("not a " + pattern + " value: " + s);
		// The trimmed text is kept as given, so two values are equal only with the same class and
		// spelling.
		value = t;
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((UFLiteral) o).value.equals(value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}
}
