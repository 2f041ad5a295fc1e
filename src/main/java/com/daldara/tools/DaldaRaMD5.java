/*
 * Hashes strings into the hex form used for request signatures and sent passwords.
 */
package com.daldara.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DaldaRaMD5 {

	/**
	 * 字符串（UTF-8）的 MD5，32 位大写十六进制
	 */
	public static String upperCaseMd5(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the byte into 0–255, so each byte prints as exactly two digits:
				// -1 becomes FF and 10 becomes 0A.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
