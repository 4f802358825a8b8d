package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.common.shared.model.TimeZone;

import javax.annotation.CheckForNull;

/**
 * Something that takes place at a time and a place, such as an event. All values are null when not given.
 */
public interface Appointment {

	@CheckForNull
	DateWithoutTimezone getStartAt();

	@CheckForNull
	DateWithoutTimezone getEndAt();

	/**
	 * @return the time zone start and end are given in, null if they are given without one
	 */
	@CheckForNull
	TimeZone getTimeZone();

	@CheckForNull
	String getLocation();
}
