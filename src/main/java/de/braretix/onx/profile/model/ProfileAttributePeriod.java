/*
 * Represents a span between two month starts, where a null end means the span is still running. It
 * converts between objects and strings such as "03/2019-05/2020" or "03/2019-today", and the Guava
 * function wraps the parser so bad strings become null instead of exceptions. Ordering, equality
 * and hashing all compare the instants of the start and end, with an open end ordered after any
 * fixed end.
 */
package de.braretix.onx.profile.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ProfileAttributePeriod implements Comparable<ProfileAttributePeriod> {

    /**
     * Swallows parse failures and yields null, so a transform over many strings does not stop at
     * one malformed entry.
     */
    public static final Function<String, ProfileAttributePeriod> FROM_MONTH_YEAR_PERIOD_STRING = new NullPermeableFunction<String, ProfileAttributePeriod>() {

        @Override
        protected ProfileAttributePeriod applySafe(final String input) {
            try {
                return fromMonthYearPeriodString(input);
            } catch (final IllegalArgumentException e) {
                return null;
            }
        }
    };

    /**
     * matches() is used against this pattern, so the whole string must fit: "5/2019" or " 05/2019"
     * is rejected.
     */
    private static final Pattern MONTH_YEAR_PATTERN = Pattern.compile("(\\d{2})/(\\d{4})");

    private final DateTime _from;

    private final DateTime _to;

    /**
     * A null end marks an open span and is printed as "today".
     */
    public ProfileAttributePeriod(final DateTime from, @Nullable final DateTime to) {

        super();
        _from = from;
        _to = to;
    }

    @Nonnull
    public DateTime getFrom() {

        return _from;
    }

    @CheckForNull
    public DateTime getTo() {

        return _to;
    }

    @Override
    public int hashCode() {
        // Hashes instants in millis, matching equals, which goes through compareTo and so also
        // compares instants, not time zones.
        return Objects.hashCode(_from.getMillis(), _to == null ? null : Long.valueOf(_to.getMillis()));
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || (obj instanceof ProfileAttributePeriod && compareTo((ProfileAttributePeriod) obj) == 0);
    }

    @Override
    public int compareTo(final ProfileAttributePeriod other) {

        // Start dates decide first; end dates only break ties.
        final int compareResult = _from.compareTo(other._from);
        if (compareResult != 0) {
            return compareResult;
        }
        if (_to != null && other._to != null) {
            return _to.compareTo(other._to);
        } else {
            // An open end sorts after any fixed end: with equal starts, this open and the other
            // ending 12/2020 returns 1, the reverse returns -1, and two open ends return 0.
            return _to == null ? (other._to == null ? 0 : 1) : -1;
        }
    }

    /**
     * @return A string that holds the month/year pattern MM/yyyy with duration seperator.
     */
    @Nonnull
    public String toMonthYearPeriodString() {

        final StringBuilder result = new StringBuilder();
        // Pads one-digit months so the month is always two digits, matching the parser's pattern;
        // e.g. March 2019 becomes "03/2019".
        if (_from.getMonthOfYear() < 10) {
            result.append("0");
        }
        result.append(_from.getMonthOfYear()).append("/").append(_from.getYear()).append("-");

        if (_to == null) {
            // Example: a start of March 2019 with no end gives "03/2019-today", which
            // fromMonthYearPeriodString parses back to the same value.
            result.append("today");
        } else {
            if (_to.getMonthOfYear() < 10) {
                result.append("0");
            }
            result.append(_to.getMonthOfYear()).append("/").append(_to.getYear());
        }
        return result.toString();
    }

    /**
     * Parse a period represented by a string consisting two month/year patterns, that are separated by a minus sign.
     * <p>
     * If the second pattern is the case-insensitive String "today", it is parsed as null.
     */
    @Nonnull
    public static ProfileAttributePeriod fromMonthYearPeriodString(final String monthYearPeriodString)
            throws IllegalArgumentException {

        // Exactly one minus sign is allowed: "03/2019-05/2020" splits into two parts, "a-b-c"
        // gives three, and "03/2019-" gives one because split drops trailing empty strings; the
        // last two throw.
        final String[] dates = monthYearPeriodString.split("-");
        if (dates.length != 2) {
            throw new IllegalArgumentException("From- and to-date of a MONTH_YEAR_PERIOD have to be separated by '-'.");
        }
        final DateTime from = parseMonthYear(dates[0]);
        DateTime to = null;
        final String toDateString = dates[1];
        // "today" is matched ignoring case and surrounding whitespace, but the dates themselves
        // get no trimming.
        if (toDateString != null && !toDateString.trim().toLowerCase().equals("today")) {
            to = parseMonthYear(toDateString);
        }
        return new ProfileAttributePeriod(from, to);
    }

    @Nonnull
    private static DateTime parseMonthYear(final String monthYearString) throws IllegalArgumentException {

        final Matcher matcher = MONTH_YEAR_PATTERN.matcher(monthYearString);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(
                    "Failed to parse '" + monthYearString + "'. Expected following pattern: MM/yyyy");
        }
        // Builds the first day of the month at midnight in the default time zone. An out-of-range
        // month such as "13/2020" passes the pattern, but Joda then throws
        // IllegalFieldValueException, a subclass of IllegalArgumentException, so the callers'
        // catch blocks still handle it.
        return new DateTime(Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(1)), 1, 0, 0);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this.getClass()) //
                .add("from", _from) //
                .add("to", _to) //
                .toString();
    }
}
