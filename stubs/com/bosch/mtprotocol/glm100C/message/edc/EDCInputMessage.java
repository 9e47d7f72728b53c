// Stand-in for the measuring device protocol library of the device maker (not served by any registry): the EDC protocol's result message and its mode numbering.
package com.bosch.mtprotocol.glm100C.message.edc;

import com.bosch.mtprotocol.MtMessage;

import java.nio.ByteBuffer;

/**
 * Result message of the EDC protocol, device to app: the EDC measuring mode and the result
 * (metres, square metres, cubic metres or degrees). The EDC protocol numbers the measuring modes
 * differently from the sync protocol; the two tables below translate.
 */
public class EDCInputMessage extends MtMessage {

	public static final int COMMAND = 0x56;

	/**
	 * Sync measuring modes and the EDC mode of each, pairwise: length, area, volume, angle,
	 * min/max, the three indirect lengths, wall area, trapezoid, level.
	 */
	private static final int[][] MODES = {{1, 1}, {2, 4}, {3, 5}, {4, 6}, {6, 2}, {7, 9}, {8, 10}, {9, 11}, {10, 8},
			{14, 7}, {22, 12}};

	private int devMode;
	private float result;

	/**
	 * @return the EDC mode of a sync measuring mode, 0 for modes the EDC protocol lacks
	 */
	public static int turnSyncModeToEDCMode(int syncMode) {
		for (int[] mode : MODES) {
			if (mode[0] == syncMode) {
				return mode[1];
			}
		}
		return 0;
	}

	/**
	 * @return the sync measuring mode of an EDC mode, 0 for unknown modes
	 */
	public static int turnEDCModeToSyncMode(int edcMode) {
		for (int[] mode : MODES) {
			if (mode[1] == edcMode) {
				return mode[0];
			}
		}
		return 0;
	}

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
		payload.put((byte) devMode).putFloat(result);
	}

	@Override
	protected void readPayload(ByteBuffer payload) {
		devMode = payload.get() & 0xFF;
		result = payload.getFloat();
	}

	public int getDevMode() {
		return devMode;
	}

	public void setDevMode(int devMode) {
		this.devMode = devMode;
	}

	public float getResult() {
		return result;
	}

	public void setResult(float result) {
		this.result = result;
	}
}
