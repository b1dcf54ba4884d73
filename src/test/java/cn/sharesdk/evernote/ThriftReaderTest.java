/*
 * Checks that ThriftReader decodes a reply built with ThriftEncoder. An exception reply keeps its
 * message type and error text. A reply whose sequence id differs from the one the reader is given
 * makes read throw IOException.
 */
package cn.sharesdk.evernote;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ThriftReaderTest {

	/**
	 * Builds the reply bytes in order: a message header for getUser with type 3, then field 1 of
	 * type 11 holding the text, then the stop marker.
	 */
	private static byte[] exceptionReply(ThriftEncoder encoder) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(encoder.writeMessageBegin("getUser", 3));
		out.write(encoder.writeFieldBegin(11, 1));
		out.write(encoder.writeString("Unknown method"));
		out.write(encoder.writeFieldStop());
		return out.toByteArray();
	}

	@Test
	public void exceptionReplyKeepsTypeAndMessage() throws IOException {
		ThriftEncoder encoder = new ThriftEncoder();
		ThriftReader reader = new ThriftReader();
		reader.read(new ByteArrayInputStream(exceptionReply(encoder)), encoder.getSeqId());
		assertEquals(3, reader.getMessageType());
		assertEquals("Unknown method", reader.getErrorMessage());
	}

	@Test(expected = IOException.class)
	public void replyToAnotherCallIsRefused() throws IOException {
		ThriftEncoder encoder = new ThriftEncoder();
		// The reader is given the encoder's sequence id plus one, so the reply does not match the
		// call it waits for.
		new ThriftReader().read(new ByteArrayInputStream(exceptionReply(encoder)), encoder.getSeqId() + 1);
	}
}
