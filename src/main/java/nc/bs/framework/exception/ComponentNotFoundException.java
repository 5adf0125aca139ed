package nc.bs.framework.exception;

/**
 * No component is found under the name looked up.
 */
public class ComponentNotFoundException extends ComponentException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is prefixed with "component: " and the name.
	 */
	public ComponentNotFoundException(String name, String msg) {
		super(name, msg);
	}
}
