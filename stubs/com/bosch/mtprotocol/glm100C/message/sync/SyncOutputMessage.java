// Stand-in for the measuring device protocol library of the device maker (not served by any registry): the sync protocol's control message, written from the app's calls.
package com.bosch.mtprotocol.glm100C.message.sync;

import com.bosch.mtprotocol.MtMessage;

import java.nio.ByteBuffer;

/**
 * Control message of the sync protocol, app to device: measuring mode, switch mode (0 measures
 * at once, like the measuring button; other values only switch mode and references), sync
 * control, distance reference (reference plane 0..3) and angle reference.
 */
public class SyncOutputMessage extends MtMessage {

	public static final int COMMAND = 0x50;

	private int mode;
	private int switchMode;
	private int syncControl;
	private int distReference;
	private int angleReference;

	@Override
	public int getCommand() {
		return COMMAND;
	}

	@Override
	protected int getPayloadLength() {
		return 5;
	}

	@Override
	protected void writePayload(ByteBuffer payload) {
		payload.put((byte) mode).put((byte) switchMode).put((byte) syncControl).put((byte) distReference)
				.put((byte) angleReference);
	}

	@Override
	protected void readPayload(ByteBuffer payload) {
		mode = payload.get() & 0xFF;
		switchMode = payload.get() & 0xFF;
		syncControl = payload.get() & 0xFF;
		distReference = payload.get() & 0xFF;
		angleReference = payload.get() & 0xFF;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getSwitchMode() {
		return switchMode;
	}

	public void setSwitchMode(int switchMode) {
		this.switchMode = switchMode;
	}

	public void setSyncControl(int syncControl) {
		this.syncControl = syncControl;
	}

	public int getDistReference() {
		return distReference;
	}

	public void setDistReference(int distReference) {
		this.distReference = distReference;
	}

	public void setAngleReference(int angleReference) {
		this.angleReference = angleReference;
	}
}
