package com.galsanex.moozup.utils;

/**
 * Base64 of upload bytes (photo and file streams) for the JSON requests.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
