package com.bosch.measuringmaster.model.device;

import java.io.Serializable;

/**
 * The state the laser device reports when it is synchronised: its measuring mode and the edge
 * (reference) distances are measured from. Sent with the "SYNC_CONTAINER_RECEIVED" broadcast.
 */
public class MTSyncContainer implements Serializable {

	private final int mode;
	private final int distReference;

	public MTSyncContainer(int mode, int distReference) {
		this.mode = mode;
		this.distReference = distReference;
	}

	/**
	 * @return the measuring mode of the device (its result type, e.g. 1 distance, 2 area, 4 angle)
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @return the reference edge of the device the distances are measured from
	 */
	public int getDistReference() {
		return distReference;
	}
}
