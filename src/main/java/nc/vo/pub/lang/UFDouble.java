/*
 * A decimal kept exactly as a BigDecimal parsed from trimmed text, compared by numeric value so
 * the scale does not matter.
 */
package nc.vo.pub.lang;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Decimal number.
 */
public class UFDouble implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BigDecimal value;

	public UFDouble(String s) {
		value = new BigDecimal(s.trim());
	}

	public boolean equals(Object o) {
		return o instanceof UFDouble && ((UFDouble) o).value.compareTo(value) == 0;
	}

	public int hashCode() {
		// Equality uses compareTo, so 1.0 and 1.00 are equal; stripping trailing zeros reduces
		// both to 1 and gives them the same hash.
		return value.stripTrailingZeros().hashCode();
	}

	public String toString() {
		// toPlainString never uses exponent notation, so text such as 1E+3 prints as 1000.
		return value.toPlainString();
	}
}
