// Stand-in for the maker's byte part (tools library, served by no registry). Bytes appended after
// the part was handed on still count: they are read only when the part is sent.
package com.mob.tools.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ByteArrayPart extends HTTPPart {
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public ByteArrayPart append(byte[] data) {
		buffer.write(data, 0, data.length);
		return this;
	}

	public InputStream toInputStream() {
		return new ByteArrayInputStream(buffer.toByteArray());
	}

	public long length() {
		return buffer.size();
	}
}
