package de.braretix.onx.common.presentation.client;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Formats dates by a pattern in the browser's time zone, with the locale of the page. Unlike
 * {@link DateTimeFormat} it formats a missing date as an empty text.
 */
public final class JCDateTimeFormat {

	private final DateTimeFormat _format;

	private JCDateTimeFormat(@Nonnull final DateTimeFormat format) {
		_format = format;
	}

	/**
	 * @param pattern a pattern as described in {@link DateTimeFormat}, e.g. "dd.MM.yyyy HH:mm"
	 */
	@Nonnull
	public static JCDateTimeFormat forPattern(@Nonnull final String pattern) {
		return new JCDateTimeFormat(DateTimeFormat.getFormat(pattern));
	}

	@Nonnull
	public String format(@Nullable final Date date) {
		return date == null ? "" : _format.format(date);
	}

	@Nonnull
	public String getPattern() {
		return _format.getPattern();
	}
}
