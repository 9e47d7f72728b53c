// Stand-in for the measuring device protocol library of the device maker (not served by any registry): the EDC protocol's control message, written from the app's calls.
package com.bosch.mtprotocol.glm100C.message.edc;

import com.bosch.mtprotocol.MtMessage;

import java.nio.ByteBuffer;

/**
 * Control message of the EDC protocol, app to device: device mode (60 sync, 62 remote control, 0
 * off), remote control data (the EDC measuring mode or the reference), keypad bypass and sync
 * control.
 */
public class EDCOutputMessage extends MtMessage {

	public static final int COMMAND = 0x55;

	private int devMode;
	private int remoteCtrlData;
	private int keypadBypass;
	private int syncControl;

	@Override
	public int getCommand() {
		return COMMAND;
	}

	@Override
	protected int getPayloadLength() {
		return 4;
	}

	@Override
	protected void writePayload(ByteBuffer payload) {
		payload.put((byte) devMode).put((byte) remoteCtrlData).put((byte) keypadBypass).put((byte) syncControl);
	}

	@Override
	protected void readPayload(ByteBuffer payload) {
		devMode = payload.get() & 0xFF;
		remoteCtrlData = payload.get() & 0xFF;
		keypadBypass = payload.get() & 0xFF;
		syncControl = payload.get() & 0xFF;
	}

	public int getDevMode() {
		return devMode;
	}

	public void setDevMode(int devMode) {
		this.devMode = devMode;
	}

	public void setRemoteCtrlData(int remoteCtrlData) {
		this.remoteCtrlData = remoteCtrlData;
	}

	public void setKeypadBypass(int keypadBypass) {
		this.keypadBypass = keypadBypass;
	}

	public void setSyncControl(int syncControl) {
		this.syncControl = syncControl;
	}
}
