/*
 * A date kept as its trimmed text, which must parse strictly and wholly as yyyy-MM-dd.
 */
package nc.vo.pub.lang;

/**
 * Date, written yyyy-MM-dd.
 */
public class UFDate extends UFLiteral {

	private static final long serialVersionUID = 1L;

	public UFDate(String s) {
		super(s, "yyyy-MM-dd");
	}
}
