/*
 * Turns bytes into the 32-character lowercase hex form of their MD5 digest; any exception is
 * printed and null is returned.
 */
package com.lorderel.browser.d;

import java.security.MessageDigest;

public class Md5Util {

	public static String assetsImageDir = "assetsImage";

	public static String md5Hex(byte[] data) {
		char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		String resultString = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(data);

			byte[] hash = messageDigest.digest();

			char str[] = new char[16 * 2];
			int k = 0;
			int i = 0;
			for (i = 0; i < 16; i++) {
				byte byte0 = hash[i];
				// The byte is sign-extended to int, so >>> 4 followed by & 0xf isolates the high
				// nibble: byte 0xA3 yields 'a' here and '3' on the next line.
				str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf]; // 逻辑右移
				str[k++] = HEX_DIGITS[byte0 & 0xf];
			}
			resultString = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultString;
	}
}
