package de.braretix.onx.common.shared.i18n;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Interface defining how to format dates and times.
 */
public interface DateFormatter {
	/**
	 * Format a date.
	 */
	@Nonnull
	String formatDate(@Nonnull Date date);

	@Nonnull
	String formatTime(@Nonnull Date date);

	@Nonnull
	String formatDateTime(@Nonnull Date date);

	/**
	 * Like formatDate but with month and day only, leaving out the year.
	 */
	@Nonnull
	String formatDateNoYear(@Nonnull Date date);
}
