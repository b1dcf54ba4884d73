// Stand-in for the maker's bitmap helper (tools library, served by no registry): tells an image's
// format from its magic bytes.
package com.mob.tools.utils;

import android.graphics.Bitmap;

import java.io.FileInputStream;

public class BitmapHelper {
	public static Bitmap.CompressFormat getBmpFormat(byte[] data) {
		if (data != null && data.length >= 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P'
				&& data[2] == 'N' && data[3] == 'G') {
			return Bitmap.CompressFormat.PNG;
		}
		if (data != null && data.length >= 12 && new String(data, 0, 4).equals("RIFF")
				&& new String(data, 8, 4).equals("WEBP")) {
			return Bitmap.CompressFormat.WEBP;
		}
		return Bitmap.CompressFormat.JPEG;
	}

	public static Bitmap.CompressFormat getBmpFormat(String path) {
		byte[] head = new byte[12];
		int n = 0;
		try {
			FileInputStream fis = new FileInputStream(path);
			n = fis.read(head);
			fis.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return getBmpFormat(n == head.length ? head : null);
	}
}
