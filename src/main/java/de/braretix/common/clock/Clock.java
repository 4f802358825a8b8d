package de.braretix.common.clock;

import org.joda.time.DateTime;

import javax.annotation.Nonnull;

/**
 * Source of the current time. Services read the time through it instead of asking the system directly, so that the
 * time can be fixed where needed.
 */
@FunctionalInterface
public interface Clock {

	/**
	 * @return the current time in the default time zone
	 */
	@Nonnull
	DateTime now();
}
