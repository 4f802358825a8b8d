/*
 * Converts a time zone's current offset, given in hours, into a fixed-offset Joda DateTimeZone.
 */
package com.ellebex.toro.common.shared.server.util;

import de.braretix.onx.common.shared.model.TimeZone;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;

public final class DateUtil {

    private DateUtil() {
        // utility class
    }

    public static DateTimeZone toDateTimeZone(final TimeZone timeZone) {
        // The offset is taken at the current instant, and the returned zone stays fixed at it. For
        // example, 5.5 hours becomes 19,800,000 ms.
        double d = TimeUnit.HOURS.toMillis(1) * timeZone.getOffset(new Date());
        return DateTimeZone.forOffsetMillis((int) Math.round(d));
    }
}
