/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as lowercase hex, two characters
 * per byte. Null or blank input throws IllegalArgumentException; a missing algorithm or encoding
 * is printed and yields null.
 */
package com.lorderel.browser.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	public static String sha1(String data) {
		return digest(data, "sha-1");
	}

	private static String digest(String data, String algorithm) {
		if (data == null || "".equals(data.trim())) {
			throw new IllegalArgumentException("请输入要加密的内 ");
		}

		if (algorithm == null || "".equals(algorithm.trim())) {
			// sha1 always passes "sha-1", so this MD5 fallback applies only to other callers of
			// digest.
			algorithm = "md5";
		}

		String digestStr = null;
		try {
			MessageDigest instance = MessageDigest.getInstance(algorithm);
			instance.update(data.getBytes("UTF8"));
			byte[] hash = instance.digest();
			digestStr = bytesToHex(hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return digestStr;
	}

	private static String bytesToHex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The mask runs before the OR, giving a value from 0x100 to 0x1FF whose hex form
			// always has three digits; dropping the first keeps a zero-padded pair, e.g. byte 0x0A
			// becomes 0x10A, "10a", then "0a".
			sb.append(Integer.toHexString(data[i] & 0xFF | 0x100).substring(1, 3));
		}
		return sb.toString();
	}
}
