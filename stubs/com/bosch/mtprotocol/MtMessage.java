// Stand-in for the measuring device protocol library of the device maker (not served by any registry): a message with its frame codec, written from the app's calls.
package com.bosch.mtprotocol;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * A message between the app and a measuring device. On the wire each message is one frame:
 * start byte 0xC0, command byte, payload length byte, payload, checksum (XOR of command, length
 * and payload bytes). Numbers in payloads are big-endian; values are 32-bit floats.
 */
public abstract class MtMessage {

	public static final int FRAME_START = 0xC0;

	/**
	 * @return the command byte of this kind of message
	 */
	public abstract int getCommand();

	/**
	 * Writes the payload of the message.
	 */
	protected abstract void writePayload(ByteBuffer payload);

	/**
	 * Reads the payload of the message.
	 */
	protected abstract void readPayload(ByteBuffer payload);

	/**
	 * @return the payload length of this kind of message
	 */
	protected abstract int getPayloadLength();

	/**
	 * The message as one frame.
	 */
	public byte[] toFrame() {
		ByteBuffer payload = ByteBuffer.allocate(getPayloadLength());
		writePayload(payload);
		byte[] data = payload.array();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(FRAME_START);
		frame.write(getCommand());
		frame.write(data.length);
		frame.write(data, 0, data.length);
		int checksum = getCommand() ^ data.length;
		for (byte b : data) {
			checksum ^= b & 0xFF;
		}
		frame.write(checksum);
		return frame.toByteArray();
	}

	/**
	 * Writes the message as one frame.
	 */
	public void writeTo(OutputStream out) throws IOException {
		out.write(toFrame());
		out.flush();
	}

	/**
	 * Reads the next frame, skipping bytes before a start byte and frames with a wrong checksum,
	 * and decodes it with the message classes given.
	 *
	 * @return the message, or null for a frame of a command none of the classes has
	 * @throws EOFException when the stream ends
	 */
	@SafeVarargs
	public static MtMessage readFrom(InputStream in, Class<? extends MtMessage>... kinds) throws IOException {
		while (true) {
			int start = in.read();
			if (start < 0) {
				throw new EOFException();
			}
			if (start != FRAME_START) {
				continue;
			}
			int command = readByte(in);
			int length = readByte(in);
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++) {
				data[i] = (byte) readByte(in);
			}
			int checksum = command ^ length;
			for (byte b : data) {
				checksum ^= b & 0xFF;
			}
			if (readByte(in) != checksum) {
				continue;
			}
			for (Class<? extends MtMessage> kind : kinds) {
				try {
					MtMessage message = kind.getDeclaredConstructor().newInstance();
					if (message.getCommand() == command && message.getPayloadLength() == length) {
						message.readPayload(ByteBuffer.wrap(data));
						return message;
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException(kind.getName(), e);
				}
			}
			return null;
		}
	}

	private static int readByte(InputStream in) throws IOException {
		int value = in.read();
		if (value < 0) {
			throw new EOFException();
		}
		return value;
	}
}
