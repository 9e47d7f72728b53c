// Stand-in for the measuring device protocol library of the device maker (not served by any registry): the sync protocol's result message.
package com.bosch.mtprotocol.glm100C.message.sync;

import com.bosch.mtprotocol.MtMessage;

import java.nio.ByteBuffer;

/**
 * Result message of the sync protocol, device to app: the measuring mode the result was taken in,
 * the distance reference and the result (metres, square metres, cubic metres or degrees).
 */
public class SyncInputMessage extends MtMessage {

	public static final int COMMAND = 0x51;

	private int mode;
	private int distReference;
	private float result;

	@Override
	public int getCommand() {
		return COMMAND;
	}

	@Override
	protected int getPayloadLength() {
		return 6;
	}

	@Override
	protected void writePayload(ByteBuffer payload) {
		payload.put((byte) mode).put((byte) distReference).putFloat(result);
	}

	@Override
	protected void readPayload(ByteBuffer payload) {
		mode = payload.get() & 0xFF;
		distReference = payload.get() & 0xFF;
		result = payload.getFloat();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getDistReference() {
		return distReference;
	}

	public float getResult() {
		return result;
	}

	public void setResult(float result) {
		this.result = result;
	}
}
