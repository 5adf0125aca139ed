package nc.bs.framework.core.common;

/**
 * The name of a component, looked up through the naming context when the value is needed.
 */
public class RudeRef {

	/**
	 * Name passed to the naming context's lookup.
	 */
	private String ref;

	public RudeRef() {
	}

	public RudeRef(String ref) {
		this.ref = ref;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

}
