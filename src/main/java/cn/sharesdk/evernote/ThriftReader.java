/*
 * Decodes one Thrift strict binary reply into generic Java values for the parsers. read checks the
 * version word and sequence id, then loads the result struct as a map from field id to value.
 * getSuccess either returns field 0 or throws the EDAM exception the reply carries, which is why
 * the parsers call it first. toMap and decode then rename fields and turn byte arrays into UTF-8
 * strings.
 */
package cn.sharesdk.evernote;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Thrift严格二进制协议的应答读取器。结构读成以字段id为键的Map，字符串和二进制读成byte[]；
 * 异常应答（消息类型3）保留其消息。
 */
public class ThriftReader {
	/** 各方法应答中异常字段的名称，以字段id为下标 */
	private static final HashMap<String, String[]> EXCEPTIONS = new HashMap<String, String[]>();
	static {
		// Thrift exception field ids differ by method: for getPublicUserInfo field 1 is
		// EDAMNotFoundException, while the other four methods put EDAMUserException there.
		String[] common = {null, "EDAMUserException", "EDAMSystemException", "EDAMNotFoundException"};
		EXCEPTIONS.put("getPublicUserInfo", new String[] {null, "EDAMNotFoundException", "EDAMSystemException", "EDAMUserException"});
		for (String method : new String[] {"getUser", "listNotebooks", "createNotebook", "createNote"}) {
			EXCEPTIONS.put(method, common);
		}
	}

	private int messageType;
	private String methodName;
	private String errorMessage;
	/**
	 * Null until read succeeds, so getSuccess must not be called before read.
	 */
	private Map<Integer, Object> result;

	/** 读取一条应答，序号必须与请求的相同 */
	public void read(InputStream in, int seqId) throws IOException {
		DataInputStream din = new DataInputStream(in);
		int version = din.readInt();
		// Only the top 16 bits are checked, so any message type in the low byte is accepted.
		if ((version & 0xffff0000) != 0x80010000) {
			throw new IOException("Bad thrift version " + Integer.toHexString(version));
		}
		messageType = version & 0xff;
		// Type 11 reads a length-prefixed byte string; the method name later picks the exception
		// table and, in UserParser, the field table.
		methodName = new String((byte[]) readValue(din, 11), "utf-8");
		int seq = din.readInt();
		// A mismatch means this reply does not belong to the request encoded with that id.
		if (seq != seqId) {
			throw new IOException("Thrift sequence id " + seq + " does not answer " + seqId);
		}
		result = readStruct(din);
		// For an exception reply the struct is the application exception, and field 1 holds its
		// message when present.
		if (messageType == 3) {
			Object message = result.get(1);
			errorMessage = message == null ? "Thrift exception" : new String((byte[]) message, "utf-8");
		}
	}

	public int getMessageType() {
		return messageType;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** 应答的返回值（字段0）；应答带EDAM异常时抛出 */
	public Object getSuccess() throws Throwable {
		String[] names = EXCEPTIONS.get(methodName);
		// Ids run from 1 up to the table length minus one, so slot 0 is never treated as an
		// exception. A method missing from the table skips the check and simply returns field 0.
		for (int id = 1; names != null && id < names.length; id++) {
			if (result.containsKey(id)) {
				// The exception struct is decoded into a map so its text fields appear readably in
				// the Throwable message.
				throw new Throwable(names[id] + " " + decode(result.get(id)));
			}
		}
		// Null when the reply has no field 0, as with a void method.
		return result.get(0);
	}

	/** 把结构的字段按名称表转换成HashMap；binary中的名称保留byte[]，其余字节转换成字符串 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> toMap(Object struct, String[] names, String... binary) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// A null or non-struct value gives an empty map, which keeps the parsers free of null
		// checks.
		if (!(struct instanceof Map)) {
			return map;
		}
		for (Map.Entry<Integer, Object> field : ((Map<Integer, Object>) struct).entrySet()) {
			int id = field.getKey();
			// For example, id 2 with NOTE gives "title", while id 20 gives "20" because it is past
			// the table's end.
			String name = id < names.length && names[id] != null ? names[id] : String.valueOf(id);
			boolean keep = false;
			for (String b : binary) {
				keep |= b.equals(name);
			}
			// Kept names store the raw value, so a kept struct stays a map with Integer keys and
			// raw bytes.
			map.put(name, keep ? field.getValue() : decode(field.getValue()));
		}
		return map;
	}

	/** byte[]转换成UTF-8字符串，列表逐项、Map逐值转换 */
	public static Object decode(Object value) {
		// Any byte[] is treated as UTF-8 text, including fields that are really binary, unless
		// toMap was told to keep them.
		if (value instanceof byte[]) {
			try {
				return new String((byte[]) value, "utf-8");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		if (value instanceof List) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value) {
				list.add(decode(item));
			}
			return list;
		}
		// Keys are kept as they are; only values are decoded, so Integer field ids survive.
		if (value instanceof Map) {
			LinkedHashMap<Object, Object> map = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(entry.getKey(), decode(entry.getValue()));
			}
			return map;
		}
		return value;
	}

	private static Map<Integer, Object> readStruct(DataInputStream in) throws IOException {
		LinkedHashMap<Integer, Object> fields = new LinkedHashMap<Integer, Object>();
		// The type byte is read before the id, and a zero type ends the struct without an id
		// following.
		for (int type = in.readByte(); type != 0; type = in.readByte()) {
			// Field ids are signed 16-bit values and become the map's Integer keys.
			int id = in.readShort();
			fields.put(id, readValue(in, type));
		}
		return fields;
	}

	private static Object readValue(DataInputStream in, int type) throws IOException {
		// Codes follow the Thrift binary protocol: 2 bool, 3 byte, 4 double, 6 i16, 8 i32, 10 i64,
		// 11 string or binary, 12 struct, 13 map, 14 set, 15 list.
		switch (type) {
			case 2:
				return in.readByte() != 0;
			case 3:
				return in.readByte();
			case 4:
				return in.readDouble();
			case 6:
				return in.readShort();
			case 8:
				return in.readInt();
			case 10:
				return in.readLong();
			case 11: {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				return data;
			}
			case 12:
				return readStruct(in);
			case 13: {
				int keyType = in.readByte();
				int valueType = in.readByte();
				HashMap<Object, Object> map = new HashMap<Object, Object>();
				for (int i = in.readInt(); i > 0; i--) {
					Object key = readValue(in, keyType);
					// Map keys are decoded because byte[] keys compare by identity, so a lookup by
					// string would otherwise never match.
					map.put(decode(key), readValue(in, valueType));
				}
				return map;
			}
			case 14:
			// Sets and lists both become ArrayLists in wire order, so duplicates in a set are not
			// removed.
			case 15: {
				int elemType = in.readByte();
				ArrayList<Object> list = new ArrayList<Object>();
				for (int i = in.readInt(); i > 0; i--) {
					list.add(readValue(in, elemType));
				}
				return list;
			}
			default:
				// An unknown code aborts the read, because the length of an unknown value cannot
				// be known and the rest of the stream could not be parsed.
				throw new IOException("Unknown thrift type " + type);
		}
	}
}
