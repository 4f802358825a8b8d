/*
 * Three learn-to-rank modes: enabled, tracking only, or disabled.
 */
package de.braretix.onx.searchnew.shared.model;

public enum LearnToRankToggleValue
{
	ENABLED,
	TRACKING_ONLY,
	DISABLED

}
