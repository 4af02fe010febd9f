/*
 * Produces 32 lower-case hex characters from the MD5 of the text's UTF-8 bytes; masking with 0xff
 * keeps each byte non-negative for "%02x", so byte -1 prints "ff" and 10 prints "0a".
 */
package com.zalrelor.uac.android.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of the passwords the SDK sends.
 */
public class EncryptUtils {

	/** The MD5 of the UTF-8 text, in lower-case hex. */
	public static String getMD5String(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
