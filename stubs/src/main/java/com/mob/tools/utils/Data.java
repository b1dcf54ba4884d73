// Stand-in for the maker's data helper (tools library, served by no registry).
package com.mob.tools.utils;

import java.security.MessageDigest;

public class Data {
	/** The MD5 digest as lower-case hex, or null when the input is null. */
	public static String MD5(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
}
