package nc.vo.pub.lang;

import java.io.Serializable;

/**
 * Boolean value written "Y"/"N".
 */
public final class UFBoolean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final UFBoolean TRUE = new UFBoolean(true);

	public static final UFBoolean FALSE = new UFBoolean(false);

	private final boolean value;

	/**
	 * Private, so valueOf only ever returns TRUE or FALSE.
	 */
	private UFBoolean(boolean value) {
		this.value = value;
	}

	/**
	 * TRUE for "Y" or "true" in any case, else FALSE.
	 */
	public static UFBoolean valueOf(String s) {
		// Any other text gives FALSE, including null and blank, since equalsIgnoreCase on a
		// literal accepts null.
		return "Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) ? TRUE : FALSE;
	}

	public String toString() {
		return value ? "Y" : "N";
	}
}
