package com.talronor.calories.misc;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the text sent to the shared-foods server with AES under the key below. The result is
 * lowercase hex, so it can be put into a URL as it is.
 */
public class Encryption
{
	public static final String KEY = "talronorcalories";
	public static final String CIPHER = "AES/ECB/PKCS5Padding";

	public static String encrypt(String text) throws Exception
	{
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

		StringBuilder hex = new StringBuilder(encrypted.length * 2);
		for (byte b : encrypted)
		{
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
