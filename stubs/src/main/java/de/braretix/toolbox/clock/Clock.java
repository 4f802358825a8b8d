// Stand-in for the maker's toolbox library (not served by any registry): the clock abstraction
// through which services read the current time, so that tests can supply their own time.
package de.braretix.toolbox.clock;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * Source of the current time. Implementations only supply {@link #now()}; the other readings are
 * derived from it, so all of them follow the same clock.
 */
@FunctionalInterface
public interface Clock {

    /**
     * @return the current time
     */
    DateTime now();

    /**
     * @return the current time as a {@link Date}
     */
    default Date nowDate() {
        return now().toDate();
    }

    /**
     * @return the current time in milliseconds since the epoch
     */
    default long nowMillis() {
        return now().getMillis();
    }
}
