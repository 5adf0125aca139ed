package nc.bs.framework.codesync.util;

import java.security.MessageDigest;

public class DigestUtil {

	/**
	 * MD5 of the UTF-8 bytes of the text, in hex; null if it cannot be computed.
	 */
	public static String getDigest(String text) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
