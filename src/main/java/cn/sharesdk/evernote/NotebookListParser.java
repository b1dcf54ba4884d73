/*
 * Converts a listNotebooks reply into a list of notebook maps, each named with NotebookParser's
 * table.
 */
package cn.sharesdk.evernote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** listNotebooks应答中的Notebook列表 */
public class NotebookListParser {
	private final ThriftReader reader;

	public NotebookListParser(ThriftReader reader) {
		this.reader = reader;
	}

	public ArrayList<HashMap<String, Object>> parse() throws Throwable {
		// A missing or non-list success value gives an empty list, not null; EDAM exceptions still
		// throw from getSuccess.
		ArrayList<HashMap<String, Object>> notebooks = new ArrayList<HashMap<String, Object>>();
		Object list = reader.getSuccess();
		if (list instanceof List) {
			for (Object notebook : (List<?>) list) {
				// Elements that are not structs become empty maps instead of being skipped.
				notebooks.add(ThriftReader.toMap(notebook, NotebookParser.NOTEBOOK));
			}
		}
		return notebooks;
	}
}
