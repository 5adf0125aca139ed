package nc.vo.pub.lang;

/**
 * Date and time, written yyyy-MM-dd HH:mm:ss.
 */
public class UFDateTime extends UFLiteral {

	private static final long serialVersionUID = 1L;

	public UFDateTime(String s) {
		// Seconds are required; text ending at the minutes fails the whole-string match.
		super(s, "yyyy-MM-dd HH:mm:ss");
	}
}
