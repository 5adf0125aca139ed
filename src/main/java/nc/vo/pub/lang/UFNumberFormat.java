package nc.vo.pub.lang;

import java.io.Serializable;

/**
 * Number display format; the converter only creates the default one.
 */
public class UFNumberFormat implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds no state; every instance is the default format.
	 */
	public UFNumberFormat() {
	}
}
