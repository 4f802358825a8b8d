package de.braretix.onx.container.shared.model;

/**
 * Whether the entities of a type have a duration (start and end) and whether it is given with a time zone. Set per
 * entity type by the option DURATION_TIME_OPTION of the configuration file.
 */
public enum EntityDurationTimeOption {

	/** The entities have no start and end. */
	OFF,

	/** The entities have start and end, read in the server's time zone. */
	WITHOUT_TIME_ZONE,

	/** The entities have start, end and their own time zone. */
	WITH_TIME_ZONE;
}
