package nc.bs.framework.core.common;

/**
 * Plain text, converted to the target type when the value is used.
 */
public class RudeValue {

	/**
	 * Kept as the text given, neither trimmed nor converted.
	 */
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
