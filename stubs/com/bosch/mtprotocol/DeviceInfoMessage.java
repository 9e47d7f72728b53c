// Stand-in for the measuring device protocol library of the device maker (not served by any registry): the identification a device sends after connecting.
package com.bosch.mtprotocol;

import java.nio.ByteBuffer;

/**
 * Sent by a device right after the connection is made: which protocol family it speaks.
 */
public class DeviceInfoMessage extends MtMessage {

	public static final int COMMAND = 0x06;
	public static final int PROTOCOL_SYNC = 0;
	public static final int PROTOCOL_EDC = 1;
	public static final int PROTOCOL_GIS = 2;

	private int protocol;

	@Override
	public int getCommand() {
		return COMMAND;
	}

	@Override
	protected int getPayloadLength() {
		return 1;
	}

	@Override
	protected void writePayload(ByteBuffer payload) {
		payload.put((byte) protocol);
	}

	@Override
	protected void readPayload(ByteBuffer payload) {
		protocol = payload.get() & 0xFF;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}
}
