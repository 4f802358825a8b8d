package com.ellebex.toro.common.shared.server.util;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Time-zone related calculation and format helpers.
 */
public final class DateUtil
{
	private DateUtil()
	{
	};

	/**
	 * This method is used to turn a formular based {@link Date} into a "true" time, so later output such as
	 * getHours() etc. return correct times on the server.
	 * Translate date without time zone to date at the given time zone.
	 * It will produce a new date having the exact specified information in the correct timeZone so that
	 * serializers output correct output. So pass only formular based dates to this method.
	 * 
	 * @param dateWithoutTimeZone The date to convert.
	 * @param timeZoneString the time zone id
	 * 
	 * @return the server date
	 */
	public static Date getServerDate(final Date dateWithoutTimeZone, final String timeZoneString)
	{
		// clear() drops the current time that getInstance filled in, so milliseconds end up zero
		// and only the fields set below count.
		final Calendar result = Calendar.getInstance();
		result.clear();

		// The zone is set before the fields, so the wall-clock values below are read as local time
		// in that zone. An unknown id falls back to GMT in TimeZone.getTimeZone.
		result.setTimeZone(TimeZone.getTimeZone(timeZoneString));
		// getYear counts from 1900 (2020 gives 120). Months are zero-based in both Date and
		// Calendar, so the month needs no shift.
		result.set(Calendar.YEAR, dateWithoutTimeZone.getYear() + 1900);
		result.set(Calendar.MONTH, dateWithoutTimeZone.getMonth());
		result.set(Calendar.DAY_OF_MONTH, dateWithoutTimeZone.getDate());
		result.set(Calendar.HOUR_OF_DAY, dateWithoutTimeZone.getHours());
		result.set(Calendar.MINUTE, dateWithoutTimeZone.getMinutes());
		result.set(Calendar.SECOND, dateWithoutTimeZone.getSeconds());

		return result.getTime();
	}

	/**
	 * Overloaded variant of <code>getServerDate</code> using an onx time zone and returning the time-zone-shifted
	 * date.
	 * 
	 * @param dateWithoutTimeZone The date to convert.
	 * @param timeZone the time zone
	 * 
	 * @return the server date
	 */
	public static Date getServerDate(final Date dateWithoutTimeZone,
			final de.braretix.onx.common.shared.model.TimeZone timeZone)
	{
		// The GMT string is requested for this very date and then handed to the string-id variant.
		return getServerDate(dateWithoutTimeZone, timeZone.getGMTString(dateWithoutTimeZone));
	}

	/**
	 * Converts onx timezone to joda {@link DateTimeZone}
	 */
	@Nonnull
	public static DateTimeZone toDateTimeZone(@Nonnull final de.braretix.onx.common.shared.model.TimeZone timeZone)
	{
		// getOffset is in hours, taken at the current moment rather than at any given date. A
		// fractional offset such as 5.5 gives 19,800,000 ms, rounded to int.
		final double offset = timeZone.getOffset(new Date()) * TimeUnit.HOURS.toMillis(1);
		return DateTimeZone.forOffsetMillis((int) Math.round(offset));
	}

	/**
	 * The formatter is fixed to UTC with no milliseconds, so epoch 0 prints as
	 * 1970-01-01T00:00:00Z. Joda formatters are immutable, so one shared instance is enough.
	 */
	private static final DateTimeFormatter ISO_8601_FORMATTER = ISODateTimeFormat.dateTimeNoMillis().withZone(DateTimeZone.UTC);

	/**
	 * Formats date as ISO8601 in UTC without milliseconds.
	 * 
	 * @param date date to convert
	 * @return date formatted as string
	 */
	@Nonnull
	public static String formatDateISO(@Nonnull final Date date)
	{
		return ISO_8601_FORMATTER.print(date.getTime());
	}

	/**
	 * Normalizes a {@link DateWithoutTimezone} to a "real" date using given onx time zone.
	 * If timeZone is null, it will assume that dateWithoutTimezone is GMT zero, thus treating it as a
	 * normal date.
	 */
	@CheckForNull
	public static Date normalizeDateWithoutTimezone(@Nullable final DateWithoutTimezone dateWithoutTimezone,
			@Nullable final de.braretix.onx.common.shared.model.TimeZone timeZone)
	{
		if (dateWithoutTimezone == null)
		{
			return null;
		}
		if (timeZone == null)
		{
			// With no zone the instant is copied into a plain Date as if it were GMT zero.
			return new Date(dateWithoutTimezone.getTime());
		}
		// The shift is the JVM default zone offset minus the given zone's offset, so the result
		// depends on the server's zone. Example: default +1h (3,600,000) and zone +3h (10,800,000)
		// give -7,200,000, two hours earlier.
		final int localOffset = TimeZone.getDefault().getOffset(dateWithoutTimezone.getTime());
		final long timeZoneOffset = timeZone.getTimeZoneOffsetInMillis(dateWithoutTimezone);
		final long offsetDiff = localOffset - timeZoneOffset;
		return new Date(dateWithoutTimezone.getTime() + offsetDiff);
	}
}
