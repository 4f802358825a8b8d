/*
 * Declares month and weekday names in full, short and narrow forms, along with AM/PM markers,
 * duration words, relative-time phrases and date-time patterns. It uses the key prefix
 * "DateAndTime/Constants/" and the dictionary name "DateAndTimeConstants". Unlike AlbumConstants
 * and BasicConstants, it extends DynamicPropertyMessages, and two of its methods take a count as a
 * long.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@KeyPrefix("DateAndTime/Constants/")
@DynamicI18nDictionaryName("DateAndTimeConstants")
public interface DateAndTimeConstants extends DynamicPropertyMessages {

	/**
	 * The full month names are declared out of calendar order, starting with May and ending with
	 * September, so their position here is not a month number.
	 */
	@DefaultValue("May")
	String may();

	@DefaultValue("November")
	String november();

	@DefaultValue("April")
	String april();

	@DefaultValue("June")
	String june();

	@DefaultValue("December")
	String december();

	@DefaultValue("March")
	String march();

	@DefaultValue("February")
	String february();

	@DefaultValue("January")
	String january();

	@DefaultValue("August")
	String august();

	@DefaultValue("July")
	String july();

	@DefaultValue("October")
	String october();

	@DefaultValue("September")
	String september();

	@DefaultValue("year")
	String year();

	@DefaultValue("years")
	String years();

	@DefaultValue("month")
	String month();

	@DefaultValue("months")
	String months();

	@DefaultValue("fewer than 1 month")
	String fewerThanOneMonth();

	@DefaultValue("AM")
	String am();

	@DefaultValue("PM")
	String pm();

	@DefaultValue("Mon")
	String mondayShort();

	@DefaultValue("Tue")
	String tuesdayShort();

	@DefaultValue("Wed")
	String wednesdayShort();

	@DefaultValue("Thu")
	String thursdayShort();

	@DefaultValue("Fri")
	String fridayShort();

	@DefaultValue("Sat")
	String saturdayShort();

	@DefaultValue("Sun")
	String sundayShort();

	/**
	 * Narrow letters repeat: T is both Tuesday and Thursday and S both Saturday and Sunday. Among
	 * months, J, M and A each stand for more than one, so a narrow letter alone identifies neither
	 * a day nor a month.
	 */
	@DefaultValue("M")
	String mondayNarrow();

	@DefaultValue("T")
	String tuesdayNarrow();

	@DefaultValue("W")
	String wednesdayNarrow();

	@DefaultValue("T")
	String thursdayNarrow();

	@DefaultValue("F")
	String fridayNarrow();

	@DefaultValue("S")
	String saturdayNarrow();

	@DefaultValue("S")
	String sundayNarrow();

	@DefaultValue("M")
	String mayNarrow();

	@DefaultValue("N")
	String novemberNarrow();

	@DefaultValue("A")
	String aprilNarrow();

	@DefaultValue("J")
	String juneNarrow();

	@DefaultValue("D")
	String decemberNarrow();

	@DefaultValue("M")
	String marchNarrow();

	@DefaultValue("F")
	String februaryNarrow();

	@DefaultValue("J")
	String januaryNarrow();

	@DefaultValue("A")
	String augustNarrow();

	@DefaultValue("J")
	String julyNarrow();

	@DefaultValue("O")
	String octoberNarrow();

	@DefaultValue("S")
	String septemberNarrow();

	@DefaultValue("Jan")
	String januaryShort();

	@DefaultValue("Feb")
	String februaryShort();

	@DefaultValue("Mar")
	String marchShort();

	@DefaultValue("Apr")
	String aprilShort();

	@DefaultValue("May")
	String mayShort();

	@DefaultValue("Jun")
	String juneShort();

	@DefaultValue("Jul")
	String julyShort();

	@DefaultValue("Aug")
	String augustShort();

	@DefaultValue("Sep")
	String septemberShort();

	@DefaultValue("Oct")
	String octoberShort();

	@DefaultValue("Nov")
	String novemberShort();

	@DefaultValue("Dec")
	String decemberShort();

	// -----------------------------------------------------

	@DefaultValue("recently")
	@Nonnull
	String recently();

	@DefaultValue("one minute ago")
	@Nonnull
	String oneMinuteAgo();

	/**
	 * oneMinuteAgo and oneHourAgo cover the count of one, since minutesAgo(1) would read "1
	 * minutes ago".
	 */
	@DefaultValue("{0} minutes ago")
	@Nonnull
	String minutesAgo(long minutes);

	@DefaultValue("one hour ago")
	@Nonnull
	String oneHourAgo();

	@DefaultValue("{0} hours ago")
	@Nonnull
	String hoursAgo(long hours);

	/**
	 * Text between single quotes is literal in a date pattern, and each quote is doubled because a
	 * lone quote opens a quoted section in message-format text. Once reduced, 'yesterday at' stays
	 * literal ahead of h:mm a, as in "yesterday at 2:05 PM".
	 */
	@DefaultValue("''yesterday at'' h:mm a")
	@Nonnull
	String relDateFormatYesterday();

	@DefaultValue("MMMM d ''at'' h:mm a")
	@Nonnull
	String relDateFormatSameYear();

	/**
	 * This adds yyyy, the four-digit year, to the relDateFormatSameYear pattern; MMMM is the full
	 * month name and d the day of the month.
	 */
	@DefaultValue("MMMM d yyyy ''at'' h:mm a")
	@Nonnull
	String relDateTimeFormat();
}
