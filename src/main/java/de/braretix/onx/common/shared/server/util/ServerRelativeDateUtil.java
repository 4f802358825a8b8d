/*
 * RelativeDateUtil for the server, which formats absolute dates with SimpleDateFormat in a locale
 * fixed when the instance is created.
 */
package de.braretix.onx.common.shared.server.util;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.util.RelativeDateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ServerRelativeDateUtil extends RelativeDateUtil {

	private final Locale _locale;

	private ServerRelativeDateUtil(final LocalizedMessages localizedMessages, final Locale locale) {
		super(localizedMessages);
		_locale = locale;
	}

	@Override
	protected String formatAbsolute(final String format, final Date date) {
		// A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
		// ever shared between calls.
		return new SimpleDateFormat(format, _locale).format(date);
	}

	@Nonnull
	public static RelativeDateUtil getInstance(final LocalizedMessages localizedMessages, final Locale locale) {
		return new ServerRelativeDateUtil(localizedMessages, locale);
	}

}
