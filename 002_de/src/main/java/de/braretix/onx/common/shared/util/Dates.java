/*
 * Date helpers for copying, comparing calendar fields, shifting by days or months, and formatting
 * a start-to-end range. formatDuration combines isWholeDay, which defers to TimePeriod, with
 * areOnTheSameDay to choose between date, date-time and time forms from the given DateFormatter.
 */
package de.braretix.onx.common.shared.util;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.TimePeriod;
import de.braretix.onx.common.shared.model.TimeZone;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jspecify.annotations.Nullable;

public class Dates {

	private static final String LONG_DASH = " \u2013 ";
	private static final long MILLIS_IN_A_DAY = TimeUnit.DAYS.toMillis(1);
	private static final long MILLIS_PER_MINUTE = TimeUnit.MINUTES.toMillis(1);
	
	/**
	 * Copies by millisecond value so callers can change the result without touching the input;
	 * null passes through unchanged.
	 */
	public static @Nullable Date clone(@Nullable final Date date) {
		return (date != null) ? new Date(date.getTime()) : null;
	}

	public static Date cloneNonNull(final Date date) {
		return new Date(date.getTime());
	}

	public static @Nullable DateWithoutTimezone clone(@Nullable final DateWithoutTimezone date) {
		return (date != null) ? new DateWithoutTimezone(date.getTime()) : null;
	}
	
    /**
     * When both dates are equal, after is false and b is returned.
     */
    public static Date max(final Date a, final Date b) {
        return a.after(b) ? a : b;
    }
	

	/**
	 * Compares day, month and year as read by the deprecated Date getters, which interpret the
	 * instant in the default time zone.
	 */
	public static boolean areOnTheSameDay(Date dateOne, Date dateTwo) {
		return (dateOne.getDate() == dateTwo.getDate()) && (dateOne.getMonth() == dateTwo.getMonth())
				&& (dateOne.getYear() == dateTwo.getYear());
	}

	public static boolean areOnTheSameYear(Date dateOne, Date dateTwo) {
		return (dateOne.getYear() == dateTwo.getYear());
	}
	
	public static Date addDay(Date date, int dayToAdd){
		Date result =  new Date(date.getTime());
		result.setDate(result.getDate() + dayToAdd);
		return result;
	}

    /**
     * Works on a copy; Date setters roll over leniently, so January 31 plus one month becomes
     * March 3 in a non-leap year.
     */
    public static Date addMonth(Date date, int monthToAdd){
        Date result =  new Date(date.getTime());
        result.setMonth(result.getMonth() + monthToAdd);
        return result;
    }


	public static boolean isWholeDay(@Nullable Date startDate, @Nullable Date endDate){
		if ((startDate != null) && (endDate != null)) {
			TimePeriod timePeriod = new TimePeriod(startDate, endDate);
			return timePeriod.isWholeDay();
		}
		return false;
	}
	
	/**
	 * Trace: a whole day within one date gives only the start date; whole days across dates give
	 * date, dash, date; a timed range within one day gives start date-time, dash, end time;
	 * otherwise it gives both date-times. The bracketed time zone is appended only for timed
	 * ranges, and only when one is given.
	 */
	public static String formatDuration(DateFormatter formatter, Date start, Date end, @Nullable TimeZone timeZone) {
		boolean wholeDay = Dates.isWholeDay(start, end);
		boolean sameDay = Dates.areOnTheSameDay(start, end);

		StringBuilder durationLabel = new StringBuilder();

		if (wholeDay) {
			durationLabel.append(formatter.formatDate(start));
			if (sameDay) {
				return durationLabel.toString();
			}
		}
		else {
			durationLabel.append(formatter.formatDateTime(start));
		}

		durationLabel.append(LONG_DASH);

		if (wholeDay) {
			durationLabel.append(formatter.formatDate(end));
		}
		else {
			if (sameDay) {
				durationLabel.append(formatter.formatTime(end));
			}
			else {
				durationLabel.append(formatter.formatDateTime(end));
			}
			if (timeZone != null) {
				durationLabel.append(" [").append(timeZone.getDisplayString()).append("]");
			}
		}
		return durationLabel.toString();
	}
	
}
