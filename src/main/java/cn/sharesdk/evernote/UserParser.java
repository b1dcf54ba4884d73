/*
 * Converts the reply of getUser or getPublicUserInfo into a map of named fields. The field table
 * is chosen from the method name that read recorded.
 */
package cn.sharesdk.evernote;

import java.util.HashMap;

/** getUser的User或getPublicUserInfo的PublicUserInfo */
public class UserParser {
	static final String[] USER = {null, "id", "username", "email", "name", null, "timezone", "privilege", null,
			"created", "updated", "deleted", null, "active", "shardId", "attributes", "accounting", "premiumInfo",
			"businessUserInfo"};
	/**
	 * PublicUserInfo numbers its fields differently from User, so one table cannot serve both.
	 */
	static final String[] PUBLIC_USER_INFO = {null, "userId", "shardId", "privilege", "username", "noteStoreUrl",
			"webApiUrlPrefix"};

	private final ThriftReader reader;

	public UserParser(ThriftReader reader) {
		this.reader = reader;
	}

	public HashMap<String, Object> parse() throws Throwable {
		// Called first so that an EDAM exception is thrown before any table is chosen.
		Object user = reader.getSuccess();
		boolean isPublic = "getPublicUserInfo".equals(reader.getMethodName());
		return ThriftReader.toMap(user, isPublic ? PUBLIC_USER_INFO : USER);
	}
}
