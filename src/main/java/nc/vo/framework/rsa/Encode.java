package nc.vo.framework.rsa;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Encoding of the passwords in prop.xml under isEncode=true: Base64 of the UTF-8 bytes.
 */
public class Encode {

	public String decode(String encoded) {
		// Surrounding white space is trimmed first; invalid Base64 throws
		// IllegalArgumentException.
		return new String(Base64.getDecoder().decode(encoded.trim()), Charset.forName("UTF-8"));
	}
}
