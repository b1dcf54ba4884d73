// Stand-in for the maker's request body part (tools library, served by no registry): the common
// base that the framework's network client sends as one stream of a known length.
package com.mob.tools.network;

import java.io.InputStream;

public abstract class HTTPPart {
	public abstract InputStream toInputStream() throws Throwable;

	public abstract long length() throws Throwable;
}
