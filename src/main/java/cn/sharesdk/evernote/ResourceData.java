/*
 * Wraps one note resource value. It also computes the MD5 of a stream and builds the en-media tag
 * that refers to that hash inside a note body.
 */
package cn.sharesdk.evernote;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 笔记正文的一项资源：String为一段文字，File为一个附件 */
public class ResourceData<T> {
	/**
	 * A String is note text and a File is an attachment. Any other non-null type is added to the
	 * note text through its toString.
	 */
	public T value;

	public ResourceData(T value) {
		this.value = value;
	}

	/** 流内容的MD5 */
	public static byte[] computeHash(InputStream in) throws IOException, NoSuchAlgorithmException {
		// The stream is read to its end and left open; closing it is the caller's job.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] buf = new byte[8192];
		for (int n = in.read(buf); n != -1; n = in.read(buf)) {
			md5.update(buf, 0, n);
		}
		return md5.digest();
	}

	/** 正文中引用附件的en-media标签 */
	public static String buildMediaTag(byte[] hash, String mime) {
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			// Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as "ff" and
			// not "ffffffff"; each byte gives exactly two lowercase hex digits.
			hex.append(String.format("%02x", b & 0xff));
		}
		return "<en-media type=\"" + mime + "\" hash=\"" + hex + "\"/>";
	}
}
