/*
 * Converts JSON text into nested HashMap and ArrayList values and back, using only the platform's
 * org.json classes. fromJson and toJson each hand off to a pair of mutually recursive helpers, one
 * for objects and one for arrays. Both swallow any failure: they print the stack trace and return
 * an empty map or an empty string.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * JSON与HashMap互转的转换器，不依赖任何第三方库
 * 
 */
public final class JsonConverter {
	/** 将指定的json解析成HashMap对象 */
	@SuppressWarnings("unchecked")
	public final HashMap fromJson(String json) {
		try {
			// 如果是简单列表，那么解析方法不同，给它加一个莫名其妙的名字
			if (json.startsWith("[") && json.endsWith("]")) {
				// A top-level array is wrapped so JSONObject can parse it: "[1,2]" becomes
				// {"fakelist":[1,2]}, and the caller gets a map whose single key "fakelist" holds
				// the list [1, 2].
				json = "{\"fakelist\":" + json + "}";
			}

			JSONObject jo = new JSONObject(json);
			return jsonObjectToMap(jo);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Reached on malformed JSON or a null argument, so callers cannot tell an error from an
		// empty object.
		return new HashMap();
	}

	/** Converts a JSONObject to a Map */
	@SuppressWarnings("unchecked")
	private HashMap jsonObjectToMap(JSONObject jo) {
		HashMap map = new HashMap();
		Iterator iter = jo.keys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			Object value = jo.opt(key);
			// JSON null becomes Java null and the key is then left out, so {"a":null} yields an
			// empty map.
			if (JSONObject.NULL.equals(value)) {
				value = null;
			}
			if (value != null) {
				if (value instanceof JSONObject) {
					value = this.jsonObjectToMap((JSONObject) value);
				} else if (value instanceof JSONArray) {
					value = this.jsonArrayToList((JSONArray) value);
				}
				map.put(key, value);
			}
		}
		return map;
	}

	/** Converts a JSONArray to a List */
	private ArrayList jsonArrayToList(JSONArray ja) {
		ArrayList list = new ArrayList();
		int size = ja.length();
		for (int i = 0; i < size; i++) {
			Object value = ja.opt(i);
			if (value instanceof JSONObject) {
				value = this.jsonObjectToMap((JSONObject) value);
			} else if (value instanceof JSONArray) {
				value = this.jsonArrayToList((JSONArray) value);
			}
			// Elements other than objects and arrays are added as they are, including
			// JSONObject.NULL.
			list.add(value);
		}
		return list;
	}

	/** 将指定Map对象转换成json */
	@SuppressWarnings("unchecked")
	public final String toJson(HashMap m) {
		try {
			JSONObject jo = mapToJsonObject(m);
			return jo.toString();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return "";
	}

	/** Converts a Map to a JSONObject */
	@SuppressWarnings("unchecked")
	private JSONObject mapToJsonObject(HashMap map) throws JSONException {
		JSONObject jo = new JSONObject();
		Set entries = map.entrySet();
		for (Object object : entries) {
			Map.Entry entry = (Map.Entry) object;
			Object value = entry.getValue();
			// Only HashMap and ArrayList values are recursed into; any other value goes to
			// JSONObject.put unchanged.
			if (value instanceof HashMap) {
				value = this.mapToJsonObject((HashMap) value);
			} else if (value instanceof ArrayList) {
				value = this.listToJsonArray((ArrayList) value);
			}
			// A key that is not a String throws ClassCastException here, which toJson catches and
			// turns into an empty string.
			jo.put((String) entry.getKey(), value);
		}
		return jo;
	}

	/** Converts a List to JSONArray */
	private JSONArray listToJsonArray(ArrayList list) throws JSONException {
		JSONArray ja = new JSONArray();
		for (Object object : list) {
			Object value = object;
			if (value instanceof HashMap) {
				value = this.mapToJsonObject((HashMap) value);
			} else if (value instanceof ArrayList) {
				value = this.listToJsonArray((ArrayList) value);
			}
			ja.put(value);
		}
		return ja;
	}

}
