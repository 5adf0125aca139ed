package nc.bs.framework.core.common;

/**
 * A property to set on a component after it is constructed: its name and a value group.
 */
public class PropertyHolder {

	private String name;

	/**
	 * Resolved when the component is built; a Resolvable result delays the set.
	 */
	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
