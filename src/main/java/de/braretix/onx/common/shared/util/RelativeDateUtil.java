package de.braretix.onx.common.shared.util;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class RelativeDateUtil {
  /**
   * Durations are milliseconds held as doubles, so the divisions below round instead of
   * truncating.
   */
  private static final double SECOND = 1000.0;
  // minute threshold before time is returned
  private static final double MINUTE = 1.0 * SECOND * 60;
  // hour threshold before time is returned
  private static final double HOUR = 1.0 * MINUTE * 60;
  
  private final LocalizedMessages _localizedMessages;
  
  public RelativeDateUtil(LocalizedMessages localizedMessages) {
    _localizedMessages = localizedMessages;
  }
  
  @Nonnull
  protected abstract String formatAbsolute(String pattern, Date date);

  @Nonnull
  public String getRelativeTime(Date d) {
    return getRelativeTime(d, new Date());
  }

  /**
   * Returns a relative human readable time difference e.g. "recently", "15
   * minutes ago", "5 hours ago", or an absolute date for older points of time.
   * 
   * @param start
   *          the past point of time.
   * @param now
   *          the current date.
   * @return a relative time string
   */
  @Nonnull
  public String getRelativeTime(Date start, Date now) {
    final long diff = now.getTime() - start.getTime();
    // a start date in the future skips the relative formats
    if (diff >= 0) {
      // recent time
      if (diff < MINUTE) {
        return _localizedMessages.dateAndTimeConstants().recently();
      }
      // within the last hour
      if (diff < HOUR) {
        // For example, 89 s gives 1 minute, 90 s gives 2, and 59 min 40 s already reads as 60
        // minutes.
        final long minutes = Math.round(diff / MINUTE);
        return minutes == 1 ? _localizedMessages.dateAndTimeConstants().oneMinuteAgo()
            : _localizedMessages.dateAndTimeConstants().minutesAgo(minutes);
      }
      // on the same day
      if (Dates.areOnTheSameDay(start, now)) {
        // Reached only for at least one hour on the same calendar day. 90 minutes rounds to 2
        // hours.
        final long hour = Math.round(diff / HOUR);
        return hour == 1 ? _localizedMessages.dateAndTimeConstants().oneHourAgo()
            : _localizedMessages.dateAndTimeConstants().hoursAgo(hour);
      }
    }

    // yesterday
    if (Dates.areOnTheSameDay(start, Dates.getPreviousDay(now))) {
      return formatAbsolute(_localizedMessages.dateAndTimeConstants().relDateFormatYesterday(), start);
    }

    // earlier this year
    if (Dates.areOnTheSameYear(start, now)) {
      return formatAbsolute(_localizedMessages.dateAndTimeConstants().relDateFormatSameYear(),
          start);
    }

    return formatAbsolute(_localizedMessages.dateAndTimeConstants().relDateTimeFormat(), start);
  }

  @Nonnull
  public String getYearAndMonthDuration(Date startAt, @Nullable Date endAt) {
    Date newEndAt = endAt == null ? new Date() : endAt;
    // The original endAt is passed on so an open end (null) can still be told apart from a given
    // one.
    return getYearAndMonthDurationInternal(startAt, endAt, newEndAt);
  }

  @Nonnull
  @VisibleForTesting
  String getYearAndMonthDurationInternal(Date startAt, @Nullable Date endAt, Date newEndAt) {
    // Counts calendar-month boundaries only and ignores the day, so 31 January to 1 February is 1.
    int totalMonths = (newEndAt.getYear() - startAt.getYear()) * 12 + newEndAt.getMonth()
        - startAt.getMonth();

    if (totalMonths == 0 && endAt == null) {
      return _localizedMessages.dateAndTimeConstants().fewerThanOneMonth();
    }

    // round up to the next month after the 14th or if an end date is given
    boolean roundUp = newEndAt.getDate() > 14;
    if (roundUp || endAt != null) {
      totalMonths++;
    }
    int years = totalMonths / 12;
    int months = totalMonths - (years * 12);

    // A total of zero or less leaves both parts out and returns an empty string.
    StringBuilder sb = new StringBuilder();
    if (years > 0) {
      sb.append(years).append(" ");
      if (years == 1) {
        sb.append(_localizedMessages.dateAndTimeConstants().year());
      } else {
        sb.append(_localizedMessages.dateAndTimeConstants().years());
      }
    }
    if (months > 0) {
      if (years > 0) {
        sb.append(", ");
      }
      sb.append(months).append(" ");
      if (months == 1) {
        sb.append(_localizedMessages.dateAndTimeConstants().month());
      } else {
        sb.append(_localizedMessages.dateAndTimeConstants().months());
      }
    }
    return sb.toString();
  }

}
