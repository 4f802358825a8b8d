package de.braretix.onx.common.shared.model;

import com.google.common.annotations.GwtIncompatible;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * The time zones a user, an entity or the platform can choose from. Each constant stands for a region and is backed
 * by a zone of the tz database, so offsets follow the daylight saving rules of that region. The constant name is
 * what is stored and sent; {@link #getDisplayString()} is what is shown.
 */
public enum TimeZone {

	MIDWAY_ISLAND("Pacific/Midway", "Midway Island, Samoa"),
	HAWAII("Pacific/Honolulu", "Hawaii"),
	ALASKA("America/Anchorage", "Alaska"),
	PACIFIC_TIME("America/Los_Angeles", "Pacific Time (US & Canada)"),
	MOUNTAIN_TIME("America/Denver", "Mountain Time (US & Canada)"),
	ARIZONA("America/Phoenix", "Arizona"),
	CENTRAL_TIME("America/Chicago", "Central Time (US & Canada)"),
	MEXICO_CITY("America/Mexico_City", "Mexico City"),
	EASTERN_TIME("America/New_York", "Eastern Time (US & Canada)"),
	BOGOTA("America/Bogota", "Bogota, Lima, Quito"),
	ATLANTIC_TIME("America/Halifax", "Atlantic Time (Canada)"),
	NEWFOUNDLAND("America/St_Johns", "Newfoundland"),
	BRASILIA("America/Sao_Paulo", "Brasilia"),
	BUENOS_AIRES("America/Argentina/Buenos_Aires", "Buenos Aires"),
	MID_ATLANTIC("Atlantic/South_Georgia", "Mid-Atlantic"),
	AZORES("Atlantic/Azores", "Azores"),
	UTC("UTC", "Coordinated Universal Time"),
	GREAT_BRITAIN("Europe/London", "Dublin, Edinburgh, Lisbon, London"),
	GERMANY("Europe/Berlin", "Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"),
	CENTRAL_EUROPE("Europe/Paris", "Brussels, Copenhagen, Madrid, Paris"),
	EASTERN_EUROPE("Europe/Helsinki", "Athens, Helsinki, Kyiv, Riga, Sofia, Vilnius"),
	ISTANBUL("Europe/Istanbul", "Istanbul"),
	CAIRO("Africa/Cairo", "Cairo"),
	JERUSALEM("Asia/Jerusalem", "Jerusalem"),
	MOSCOW("Europe/Moscow", "Moscow, St. Petersburg"),
	DUBAI("Asia/Dubai", "Abu Dhabi, Muscat"),
	TEHRAN("Asia/Tehran", "Tehran"),
	KARACHI("Asia/Karachi", "Islamabad, Karachi"),
	INDIA("Asia/Kolkata", "Chennai, Kolkata, Mumbai, New Delhi"),
	KATHMANDU("Asia/Kathmandu", "Kathmandu"),
	DHAKA("Asia/Dhaka", "Dhaka"),
	BANGKOK("Asia/Bangkok", "Bangkok, Hanoi, Jakarta"),
	CHINA("Asia/Shanghai", "Beijing, Hong Kong, Singapore, Taipei"),
	JAPAN("Asia/Tokyo", "Osaka, Sapporo, Tokyo"),
	SEOUL("Asia/Seoul", "Seoul"),
	ADELAIDE("Australia/Adelaide", "Adelaide"),
	SYDNEY("Australia/Sydney", "Canberra, Melbourne, Sydney"),
	BRISBANE("Australia/Brisbane", "Brisbane"),
	SOLOMON_ISLANDS("Pacific/Guadalcanal", "Solomon Islands, New Caledonia"),
	NEW_ZEALAND("Pacific/Auckland", "Auckland, Wellington");

	private final String _zoneId;

	private final String _regionNames;

	private TimeZone(final String zoneId, final String regionNames) {
		_zoneId = zoneId;
		_regionNames = regionNames;
	}

	/**
	 * @return the offset to UTC in milliseconds that applies at the given instant (daylight saving included)
	 */
	@GwtIncompatible
	public int getTimeZoneOffsetInMillis(@Nonnull final Date date) {
		return javaTimeZone().getOffset(date.getTime());
	}

	/**
	 * @return the offset to UTC in hours that applies at the given instant, e.g. 2.0 for German summer time or 5.5
	 *         for India
	 */
	@GwtIncompatible
	public double getOffset(@Nonnull final Date date) {
		return (double) getTimeZoneOffsetInMillis(date) / TimeUnit.HOURS.toMillis(1);
	}

	/**
	 * @return the offset that applies at the given instant as a custom zone id like "GMT+02:00" or "GMT-03:30", as
	 *         understood by {@link java.util.TimeZone#getTimeZone(String)}
	 */
	@GwtIncompatible
	@Nonnull
	public String getGMTString(@Nonnull final Date date) {
		return formatGmt(getTimeZoneOffsetInMillis(date));
	}

	/**
	 * @return the text shown to users: the standard offset and the main places of the zone, e.g.
	 *         "(GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"
	 */
	@GwtIncompatible
	@Nonnull
	public String getDisplayString() {
		return "(" + formatGmt(javaTimeZone().getRawOffset()) + ") " + _regionNames;
	}

	@GwtIncompatible
	@Nonnull
	private java.util.TimeZone javaTimeZone() {
		return java.util.TimeZone.getTimeZone(_zoneId);
	}

	@Nonnull
	private static String formatGmt(final int offsetMillis) {
		final long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(Math.abs(offsetMillis));
		final long hours = totalMinutes / 60;
		final long minutes = totalMinutes % 60;
		return "GMT" + (offsetMillis < 0 ? "-" : "+") + (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "")
				+ minutes;
	}
}
