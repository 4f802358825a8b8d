/*
 * Formats dates for the client with four JCDateTimeFormat patterns: time, date-time, date, and
 * date without year. The patterns are read from I18nMediator.BASIC_CONSTANTS when an instance is
 * built, and each method delegates to its matching pattern.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.common.shared.i18n.DateFormatter;

import java.util.Date;

public class ClientDateFormatter implements DateFormatter {

	/**
	 * Each pattern is resolved once per instance, when its field is initialized, rather than on
	 * every format call.
	 */
	private final JCDateTimeFormat	_timeFormat			= JCDateTimeFormat
															.forPattern(I18nMediator.BASIC_CONSTANTS.timeFormat());
	private final JCDateTimeFormat	_dateTimeFormat		= JCDateTimeFormat
															.forPattern(I18nMediator.BASIC_CONSTANTS
															 .dateTimeFormat());
	private final JCDateTimeFormat	_dateFormat			= JCDateTimeFormat
															.forPattern(I18nMediator.BASIC_CONSTANTS.dateFormat());
	private final JCDateTimeFormat	_dateNoYearFormat	= JCDateTimeFormat
															.forPattern(I18nMediator.BASIC_CONSTANTS
															 .dateFormatNoYear());

	@Override
	public String formatDate(final Date date) {

		return _dateFormat.format(date);
	}

	@Override
	public String formatTime(final Date date) {

		return _timeFormat.format(date);
	}

	@Override
	public String formatDateTime(final Date date) {

		return _dateTimeFormat.format(date);
	}

	@Override
	public String formatDateNoYear(final Date date) {

		return _dateNoYearFormat.format(date);
	}

}
