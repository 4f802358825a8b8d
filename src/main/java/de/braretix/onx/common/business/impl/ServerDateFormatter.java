/*
 * Formats dates on the server using patterns taken from the localized BasicConstants bundle. Each
 * public method hands one of four static pattern selectors to format. format fetches the bundle
 * from the messages, builds a Joda formatter for the selected pattern and applies the locale and
 * time zone fixed at construction. It then prints the date.
 */
package de.braretix.onx.common.business.impl;

import com.google.common.base.Function;

import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class ServerDateFormatter implements DateFormatter {

  /**
   * Stateless pattern selectors shared by all instances; each one picks a single pattern accessor
   * of BasicConstants.
   */
  private static final NullPermeableFunction<BasicConstants, String>
      DATE_FORMAT = new NullPermeableFunction<BasicConstants, String>() {
    @Override
    protected String applySafe(final BasicConstants input) {
      return input.dateFormat();
    }
  };

  private static final NullPermeableFunction<BasicConstants, String>
      TIME_FORMAT = new NullPermeableFunction<BasicConstants, String>() {
    @Override
    protected String applySafe(final BasicConstants input) {
      return input.timeFormat();
    }
  };

  private static final NullPermeableFunction<BasicConstants, String>
      DATE_TIME_FORMAT =
          new NullPermeableFunction<BasicConstants, String>() {
        @Override
        protected String applySafe(final BasicConstants input) {
          return input.dateTimeFormat();
    }
  };

  private static final NullPermeableFunction<BasicConstants, String>
      DATE_NO_YEAR_FORMAT =
          new NullPermeableFunction<BasicConstants, String>() {
        @Override
        protected String applySafe(final BasicConstants input) {
          return input.dateFormatNoYear();
        }
      };

  private final ServerLocalizedMessages _localizedMessages;
  private final Locale _locale;

  /**
   * May be null; Joda's withZone then falls back to the default time zone when printing.
   */
  private final DateTimeZone _timeZone;

  public ServerDateFormatter(@Nonnull final ServerLocalizedMessages l18n,
      @Nullable final DateTimeZone timeZone) {
    this._localizedMessages = l18n;
    this._timeZone = timeZone;
    // Built once from the messages' locale string; the plain Locale constructor takes the whole
    // string as the language, unlike Locale.forLanguageTag.
    this._locale = new Locale(_localizedMessages.getLocale());
  }

  @Override
  public String formatDate(final Date date) {
    return format(DATE_FORMAT, date);
  }

  @Nonnull
  private String format(@Nonnull final
      Function<BasicConstants, String> function,
      @Nonnull final Date date) {
    // The pattern is looked up and a new formatter built on every call, so no formatter is cached
    // between calls. Joda treats a null instant as now, so a null date would print the current
    // time.
    return DateTimeFormat
        .forPattern(function.apply(_localizedMessages.basicConstants()))
        .withLocale(_locale)
        .withZone(_timeZone)
        .print(new DateTime(date));
  }

  @Override
  public String formatTime(final Date date) {
    return format(TIME_FORMAT, date);
  }

  @Override
  public String formatDateTime(final Date date) {
    return format(DATE_TIME_FORMAT, date);
  }

  @Override
  public String formatDateNoYear(final Date date) {
    return format(DATE_NO_YEAR_FORMAT, date);
  }
}
