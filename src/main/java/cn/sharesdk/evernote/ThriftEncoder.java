/*
 * Produces byte arrays for the Thrift strict binary protocol, all integers big-endian. A caller
 * concatenates the message header, the field headers with their values, and a stop byte. The
 * encoder's sequence id is the one ThriftReader.read must find in the reply.
 */
package cn.sharesdk.evernote;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

/** Thrift严格二进制协议的编码器；每个编码器一个消息序号 */
public class ThriftEncoder {
	/**
	 * Shared by all encoders; the atomic counter gives each instance a distinct id even across
	 * threads, starting at 1.
	 */
	private static final AtomicInteger nextSeqId = new AtomicInteger(1);
	private final int seqId = nextSeqId.getAndIncrement();

	public int getSeqId() {
		return seqId;
	}

	/** 消息头：版本和消息类型，方法名，序号 */
	public byte[] writeMessageBegin(String name, int type) throws UnsupportedEncodingException {
		// The strict version word keeps 0x8001 in the top 16 bits and puts the message type in the
		// low byte, so type 1 gives 0x80010001.
		return concat(writeI32(0x80010000 | type), writeString(name), writeI32(seqId));
	}

	public byte[] writeFieldBegin(int type, int id) {
		// Type byte, then the 16-bit field id high byte first: id 300 gives 1, 44.
		return new byte[] {(byte) type, (byte) (id >> 8), (byte) id};
	}

	public byte[] writeFieldStop() {
		// A single zero byte ends a struct, matching the loop exit in ThriftReader.readStruct.
		return new byte[] {0};
	}

	public byte[] writeListBegin(int elemType, int size) {
		return concat(new byte[] {(byte) elemType}, writeI32(size));
	}

	public byte[] writeI32(int i) {
		// Big-endian: 258 gives 0, 0, 1, 2.
		return new byte[] {(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i};
	}

	public byte[] writeString(String s) throws UnsupportedEncodingException {
		// Lengths count UTF-8 bytes, not chars, so "ab" gives 0,0,0,2 followed by the two bytes.
		return writeBinary(s.getBytes("utf-8"));
	}

	public byte[] writeBinary(byte[] data) {
		return concat(writeI32(data.length), data);
	}

	private static byte[] concat(byte[]... parts) {
		int len = 0;
		for (byte[] p : parts) {
			len += p.length;
		}
		byte[] all = new byte[len];
		int off = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, all, off, p.length);
			off += p.length;
		}
		return all;
	}
}
