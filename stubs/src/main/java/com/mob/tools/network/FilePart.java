// Stand-in for the maker's file part (tools library, served by no registry).
package com.mob.tools.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FilePart extends HTTPPart {
	private File file;

	public void setFile(File file) {
		this.file = file;
	}

	public InputStream toInputStream() throws Throwable {
		return new FileInputStream(file);
	}

	public long length() {
		return file.length();
	}
}
