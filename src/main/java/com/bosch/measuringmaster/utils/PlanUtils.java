package com.bosch.measuringmaster.utils;

import com.bosch.measuringmaster.model.PlanModel;

import java.util.Set;

/**
 * Helpers for the walls of plans.
 */
public final class PlanUtils {

	private PlanUtils() {
	}

	/**
	 * @return whether one of the walls is an open bracket: an identifier that names no wall of the
	 * plan any more, so the room is not closed
	 */
	public static boolean checkIfWallBracketsPresent(Set<String> wallIdentifiers, PlanModel plan) {
		for (String identifier : wallIdentifiers) {
			if (plan.wallsContainer.getWallWithIdentifier(identifier) == null) {
				return true;
			}
		}
		return false;
	}
}
