package nc.bs.framework.core.common;

/**
 * One constructor or factory-method parameter: an optional type name and a value group
 * (RudeValue, RudeRef, RudeList, RudeSet, RudeMap or Properties).
 */
public class FactoryParameter {

	/**
	 * Optional type name; null when not given.
	 */
	private String type;

	/**
	 * One of the value groups above.
	 */
	private Object value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
