package nc.vo.pub.lang;

/**
 * Time of day, written HH:mm:ss.
 */
public class UFTime extends UFLiteral {

	private static final long serialVersionUID = 1L;

	public UFTime(String s) {
		// HH takes 0-23 without leniency, so "24:00:00" throws IllegalArgumentException.
		super(s, "HH:mm:ss");
	}
}
