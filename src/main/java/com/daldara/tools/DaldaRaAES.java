/*
 * Decrypts hex-encoded AES/ECB text with a key built from a string; the class offers decryption
 * only.
 */
package com.daldara.tools;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 老版本保存账号和密码时用的 AES：密钥为密钥字符串的 UTF-8 字节，补 0 或截断到 16 字节；
 * 密文为 AES/ECB/PKCS5Padding 加密结果的十六进制字符串
 */
public class DaldaRaAES {

	private SecretKeySpec mKey;

	public DaldaRaAES(String key) {
		byte[] keyBytes = new byte[16];
		byte[] src = key.getBytes(StandardCharsets.UTF_8);
		// Copies at most 16 bytes: a 5-byte key leaves bytes 5–15 zero, and a 20-byte key loses
		// its last 4 bytes.
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
		mKey = new SecretKeySpec(keyBytes, "AES");
	}

	/**
	 * 解密十六进制密文，失败时返回 null
	 */
	public String InvCipher(String src) {
		try {
			// Each pair of hex digits becomes one byte, so an odd-length input drops its last
			// digit; null or bad hex lands in the catch and returns null.
			byte[] data = new byte[src.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
