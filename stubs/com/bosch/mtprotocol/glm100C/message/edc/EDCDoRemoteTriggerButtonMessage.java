// Stand-in for the measuring device protocol library of the device maker (not served by any registry): the EDC protocol's remote button press, written from the app's calls.
package com.bosch.mtprotocol.glm100C.message.edc;

import com.bosch.mtprotocol.MtMessage;

import java.nio.ByteBuffer;

/**
 * Presses a button of the device from the app (button 0 is the measuring button).
 */
public class EDCDoRemoteTriggerButtonMessage extends MtMessage {

	public static final int COMMAND = 0x57;

	private int buttonNumber;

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
		payload.put((byte) buttonNumber);
	}

	@Override
	protected void readPayload(ByteBuffer payload) {
		buttonNumber = payload.get() & 0xFF;
	}

	public int getButtonNumber() {
		return buttonNumber;
	}

	public void setButtonNumber(int buttonNumber) {
		this.buttonNumber = buttonNumber;
	}
}
