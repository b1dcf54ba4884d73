// Stand-in for the maker's multi part (tools library, served by no registry): its parts in the
// order they were appended, sent one after the other.
package com.mob.tools.network;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Vector;

public class MultiPart extends HTTPPart {
	private final ArrayList<HTTPPart> parts = new ArrayList<HTTPPart>();

	public MultiPart append(HTTPPart part) {
		parts.add(part);
		return this;
	}

	public InputStream toInputStream() throws Throwable {
		Vector<InputStream> streams = new Vector<InputStream>();
		for (HTTPPart part : parts) {
			streams.add(part.toInputStream());
		}
		return new SequenceInputStream(streams.elements());
	}

	public long length() throws Throwable {
		long len = 0;
		for (HTTPPart part : parts) {
			len += part.length();
		}
		return len;
	}
}
