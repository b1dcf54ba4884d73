/*
 * Converts a createNotebook reply into a map of notebook fields named by field id.
 */
package cn.sharesdk.evernote;

import java.util.HashMap;

/** createNotebook应答中的Notebook */
public class NotebookParser {
	/**
	 * Slots 3, 4 and 9 are null, so those fields appear under the keys "3", "4" and "9".
	 */
	static final String[] NOTEBOOK = {null, "guid", "name", null, null, "updateSequenceNum", "defaultNotebook",
			"serviceCreated", "serviceUpdated", null, "publishing", "published", "stack", "sharedNotebookIds",
			"sharedNotebooks", "businessNotebook", "contact", "restrictions"};

	private final ThriftReader reader;

	public NotebookParser(ThriftReader reader) {
		this.reader = reader;
	}

	/**
	 * Throws the EDAM exception named in the reply instead of returning a map.
	 */
	public HashMap<String, Object> parse() throws Throwable {
		return ThriftReader.toMap(reader.getSuccess(), NOTEBOOK);
	}
}
