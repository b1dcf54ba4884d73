/*
 * Holds a fixed String key paired with a value of any type, used for request entries.
 */
package cn.sharesdk.framework.http;

/**
 * 此类表示一个“键 - 值”对数据项
 */
public final class KeyValuePair {
	public final String key;
	public final Object value;
	
	public KeyValuePair(String key, Object value) {
		this.key = key;
		this.value = value;
	}
	
	public final String toString() {
		return key + " = " + value;
	}
}
