package de.braretix.onx.common.shared.util;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.annotations.GwtIncompatible;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.TimePeriod;
import de.braretix.onx.common.shared.model.TimeZone;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Dates {

	/**
	 * Spaced en dash placed between start and end in formatDuration.
	 */
	private static final String LONG_DASH = " \u2013 ";

	private static final long MILLIS_IN_A_DAY = TimeUnit.DAYS.toMillis(1);
    private static final long MILLIS_PER_MINUTE = TimeUnit.MINUTES.toMillis(1);

	/**
	 * Creates a copy of a given date.
	 *
	 * @param date the date to clone, can be null
	 * @return the date clone or null, if there's no input given
	 */
	public static Date clone(final Date date) {
		return date != null ? new Date(date.getTime()) : null;
	}

	/**
	 * Creates a copy of a given date.
	 *
	 * @param date the date to clone, can be null
	 * @return the date clone or null, if there's no input given
	 */
	@CheckForNull
	public static DateWithoutTimezone clone(@Nullable final DateWithoutTimezone date) {
		return date != null ? new DateWithoutTimezone(date.getTime()) : null;
	}

	/**
	 * Returns the more recent of two dates.
	 *
	 * @param a the first date
	 * @param b the second date
	 * @return the more recent date
	 */
	@Nonnull
	public static Date max(@Nonnull final Date a, @Nonnull final Date b) {
		// If both dates are equal, b is returned.
		return a.after(b) ? a : b;
	}

	/** Checks if two dates have the same day, month and year (deprecation workaround). */
	public static boolean areOnTheSameDay(@Nonnull final Date dateOne, @Nonnull final Date dateTwo) {

		// deprecated! should use java.util.Calendar, but we want only GWT code ...
		// you can read this code line as: date equals...
		@SuppressWarnings("deprecation")
		final boolean result = (dateOne.getDate() == dateTwo.getDate()) && (dateOne.getMonth() == dateTwo.getMonth()) && (dateOne.getYear() == dateTwo.getYear());

		return result;
	}

	/** Checks if two dates have the same month and year (deprecation workaround). */
	public static boolean areOnTheSameMonth(@Nonnull final Date dateOne, @Nonnull final Date dateTwo) {

		// deprecated! should use java.util.Calendar, but we want only GWT code ...
		// you can read this code line as: date equals...
		@SuppressWarnings("deprecation")
		final boolean result = (dateOne.getYear() == dateTwo.getYear()) && (dateOne.getMonth() == dateTwo.getMonth());

		return result;
	}

	/** Checks if two dates have the same year (deprecation workaround). */
	public static boolean areOnTheSameYear(@Nonnull final Date dateOne, @Nonnull final Date dateTwo) {

		// deprecated! should use java.util.Calendar, but we want only GWT code ...
		// you can read this code line as: date equals...
		@SuppressWarnings("deprecation")
		final boolean result = dateOne.getYear() == dateTwo.getYear();

		return result;
	}

	/**
	 * Both instants are shifted to local wall-clock time so that offset changes do not skew the
	 * result. Whole days are then counted, and the order of the arguments does not matter.
	 * Different calendar days less than 24 hours apart count as 1, e.g. 23:00 to 01:00 the next
	 * day. The same day gives 0.
	 */
	public static int differenceInDays(@Nonnull final Date endDate, @Nonnull final Date startDate) {
		int nrDaysDifference = 0;
		if (!areOnTheSameDay(endDate, startDate)) {
			// getTimezoneOffset is in minutes (UTC minus local). An offset of -60 gives -3,600,000
			// ms, which is added to reach local time.
			final int endTimezoneOffsetDif = endDate.getTimezoneOffset() * 60 * 1000;
			final long endTimeInMillis = endDate.getTime() - endTimezoneOffsetDif;
			final int startTimezoneOffsetDif = startDate.getTimezoneOffset() * 60 * 1000;
			final long startTimeInMillis = startDate.getTime() - startTimezoneOffsetDif;
			double durationDifferenceInDays;
			// get absolute value because dates could be given in reversed order
			durationDifferenceInDays = ((double) Math.abs(endTimeInMillis - startTimeInMillis)) / MILLIS_IN_A_DAY;
			if (durationDifferenceInDays < 1) {
				nrDaysDifference = 1;
			} else {
				// Truncates partial days: 2.9 days counts as 2.
				nrDaysDifference = (int) durationDifferenceInDays;
			}
		}
		return nrDaysDifference;
	}

	public static void resetTime(@Nonnull final Date date) {
		// The hour, minute and second setters keep the milliseconds, so they are cut here first.
		// The argument itself is changed to local midnight.
		date.setTime(date.getTime() / 1000 * 1000); // normalize
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
	}

	/* Date calculations */

	/*
	 * Note: it's not save enough to just calculate:
	 * "add n * millisecondsPerDay to the passed date"
	 *
	 * because of daylight saving we have to subtract 60 minutes in one day and
	 * have to add 60 minutes in the matching day of the next year.
	 */

	/**
	 * Add a positive or negative amount of days to an existing java.util.Date object
	 * (this is deprecation workaround).
	 */
	@Nonnull
	public static Date addDay(@Nonnull final Date date, final int dayAmount) {
		final Date result = new Date(date.getTime());
		// deprecated! should use java.util.Calendar, but we want GWT-compatible code ...
		// you can read this code line as: date equals...
		@SuppressWarnings("deprecation")
		final int day = result.getDate();
		// Out-of-range days roll into the next or previous month while keeping the local time of
		// day: Jan 31 plus 1 gives Feb 1.
		result.setDate(day + dayAmount);
		return result;
	}

	/**
	 * Add a positive or negative amount of month to an existing java.util.Date object
	 * (this is deprecation workaround).
	 */
	@Nonnull
	public static Date addMonth(@Nonnull final Date date, final int monthAmount) {
		final Date result = new Date(date.getTime());
		// deprecated! should use java.util.Calendar, but we want GWT-compatible code ...
		// you can read this code line as: date equals...
		@SuppressWarnings("deprecation")
		final int month = result.getMonth();
		// A day missing in the target month rolls over: Jan 31 plus 1 month gives Feb 31, i.e. Mar
		// 3 in a non-leap year.
		result.setMonth(month + monthAmount);
		return result;
	}

	/**
	 * Add a positive or negative amount of years to an existing java.util.Date object
	 * (this is deprecation workaround).
	 */
	@Nonnull
	public static Date addYear(final Date date, final int yearAmount) {
		final Date result = new Date(date.getTime());

		// deprecated! should use java.util.Calendar, but we want GWT-compatible code ...
		// you can read this code line as: date equals...
		@SuppressWarnings("deprecation")
		final int year = result.getYear();

		// Feb 29 plus 1 year rolls over to Mar 1.
		result.setYear(year + yearAmount);

		return result;

	}

	@Nonnull
	public static Date getNextDay(@Nonnull final Date date) {
		return addDay(date, 1);
	}

	@Nonnull
	public static Date getPreviousDay(@Nonnull final Date date) {
		return addDay(date, -1);
	}

	/**
	 * Generate the first day of month that is based on the given day.
	 *
	 * <pre>
	 * Example:
	 *   (02.01.2013) -> (01.01.2013)
	 * </pre>
	 *
	 * @param anyDayInMonth
	 * @return The first day of the given month.
	 */
	@Nonnull
	public static Date firstOfTheMonth(@Nonnull final Date anyDayInMonth) {
		// Cloned so the argument is unchanged; the time of day is kept.
		final Date first = (Date) anyDayInMonth.clone();
		first.setDate(1);
		return first;
	}

	/**
	 * Generate the last day of month that is based on the given day.
	 *
	 * <pre>
	 * Example:
	 *   (03.01.2013) -> (31.01.2013)
	 * </pre>
	 *
	 * @param anyDayInMonth
	 * @return The last day of the given month.
	 */
	@Nonnull
	public static Date lastOfTheMonth(@Nonnull final Date anyDayInMonth) {
		// Goes through the first of the month so that month lengths cannot cause rollover.
		// Example: Jan 31 gives Jan 1, then Feb 1, then Jan 31.
		return getPreviousDay(addMonth(firstOfTheMonth(anyDayInMonth), 1));
	}

	/**
	 * Checks if the given start and end dates define a whole day event.
	 *
	 * @param dateFrom the start date
	 * @param dateTo the due date
	 * @return <code>true</code> if this is a whole day event
	 */
	public static boolean isWholeDay(@Nullable final Date dateFrom, @Nullable final Date dateTo) {
		// If either date is null, the result is false.
		if (null != dateFrom && null != dateTo) {
			return new TimePeriod(dateFrom, dateTo).isWholeDay();
		}
		return false;
	}

    /**
     * Adjust a given (Gregorian) date regarding a given timezone.<br/>
     * The local timezone offset of the date is removed first; the given date is modified.
     *
     * @param date the date to adjust
     * @param timezone the timezone to use
     * @return the adjusted date
     */
    @GwtIncompatible
    @Nonnull
    public static Date getDateWithTimezone(@Nonnull final Date date, @Nonnull final TimeZone timezone) {
        // Changes the argument in place. The target offset is taken for the instant already moved
        // to UTC.
        date.setTime(date.getTime() + ((long) date.getTimezoneOffset()) * MILLIS_PER_MINUTE); // calculate to UTC
        date.setTime(date.getTime() + timezone.getTimeZoneOffsetInMillis(date));              // calculate to timezone

        return date;
    }

	@GwtIncompatible
	@Nonnull
	public static String formatDuration(@Nonnull final DateFormatter formatter,
	        @Nonnull final Date startDate, @Nonnull final Date dueDate,
	        @Nullable final TimeZone timezone) {

		// Output forms: whole single day "date"; whole days "date – date"; same day "datetime –
		// time [zone]"; otherwise "datetime – datetime [zone]". The zone suffix is never added to
		// whole-day labels.
		final boolean wholeDay = Dates.isWholeDay(startDate, dueDate);
		final boolean sameDay = Dates.areOnTheSameDay(startDate, dueDate);

		final StringBuilder durationLabel = new StringBuilder();
		if (wholeDay) {
			durationLabel.append(formatter.formatDate(startDate));
			if (sameDay) {
				return durationLabel.toString();
			}
		} else {
			durationLabel.append(formatter.formatDateTime(startDate));
		}

		// separator:
		durationLabel.append(LONG_DASH);

		// end date:
		if (wholeDay) {
			// whole day durations get no timezone postfix
			return durationLabel.append(formatter.formatDate(dueDate)).toString();
		} else if (sameDay) {
			// date gets omitted
			durationLabel.append(formatter.formatTime(dueDate));
		} else {
			durationLabel.append(formatter.formatDateTime(dueDate));
		}

		// maybe add timezone postfix:
		if (timezone != null) {
			durationLabel.append(" [").append(timezone.getDisplayString()).append("]");
		}

		return durationLabel.toString();
	}

}
