/*
 * Turns the success value of a createNote reply into nested HashMaps keyed by field name. Each
 * name table is indexed by Thrift field id, so entry n names field n and null slots fall back to
 * the decimal id. The note is converted first. Each resource, its data and its attributes are then
 * converted in turn, so byte fields named in the binary lists stay raw.
 */
package cn.sharesdk.evernote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** createNote应答中的Note，连同其资源 */
public class NoteParser {
	/**
	 * Order matters: moving an entry renames every later field id; "tagNames" is field 15.
	 */
	static final String[] NOTE = {null, "guid", "title", "content", "contentHash", "contentLength", "created",
			"updated", "deleted", "active", "updateSequenceNum", "notebookGuid", "tagGuids", "resources", "attributes",
			"tagNames"};
	static final String[] RESOURCE = {null, "guid", "noteGuid", "data", "mime", "width", "height", "duration",
			"active", "recognition", null, "attributes", "updateSequenceNum", "alternateData"};
	static final String[] DATA = {null, "bodyHash", "size", "body"};
	static final String[] RESOURCE_ATTRIBUTES = {null, "sourceURL", "timestamp", "latitude", "longitude", "altitude",
			"cameraMake", "cameraModel", "clientWillIndex", "recoType", "fileName", "attachment", "applicationData"};

	/**
	 * Must already have read the reply; parse only converts what it holds.
	 */
	private final ThriftReader reader;

	public NoteParser(ThriftReader reader) {
		this.reader = reader;
	}

	public HashMap<String, Object> parse() throws Throwable {
		// The resources list is kept raw here so its elements are still raw structs for the
		// RESOURCE table; contentHash stays a byte[].
		HashMap<String, Object> note = ThriftReader.toMap(reader.getSuccess(), NOTE, "contentHash", "resources");
		Object resources = note.get("resources");
		if (resources instanceof List) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (Object res : (List<?>) resources) {
				// "data" is kept undecoded so that bodyHash and body survive as byte[] when the
				// DATA table converts it on the next line.
				HashMap<String, Object> map = ThriftReader.toMap(res, RESOURCE, "data");
				map.put("data", ThriftReader.toMap(map.get("data"), DATA, "bodyHash", "body"));
				// Attributes were already decoded by toMap, but decode keeps Integer keys, so the
				// id-indexed table still applies.
				map.put("attributes", ThriftReader.toMap(map.get("attributes"), RESOURCE_ATTRIBUTES));
				list.add(map);
			}
			// When a note has no resources field, the note map has no "resources" key at all.
			note.put("resources", list);
		}
		return note;
	}
}
