/*
 * Stores a birthday trimmed to what its visibility allows: day and month for JUST_DAY, and the
 * year as well for FULL. The create method returns null when the date or visibility is missing or
 * the visibility is NONE. The format method renders whichever parts are present, and the getters
 * convert the stored values to calendar numbering.
 */
package com.ellebex.toro.account.shared.model.settings;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.i18n.DateFormatter;

import java.io.Serializable;
import java.util.Date;

import org.jspecify.annotations.Nullable;

public class Birthday implements Serializable {
    private static final long serialVersionUID = 1L;

    // stored like java.util.Date: year minus 1900, zero-based month
    private final @Nullable Integer _day;
    private final @Nullable Integer _month;
    private final @Nullable Integer _year;

    /**
     * Uses the deprecated Date getters, which read in the default time zone. Only create calls
     * this constructor, and only after ruling out NONE.
     */
    private Birthday(final Date date, final BirthdayVisibility birthdayVisibility) {
        _day = birthdayVisibility != BirthdayVisibility.NONE ? date.getDate() : null;
        _month = birthdayVisibility != BirthdayVisibility.NONE ? date.getMonth() : null;
        // Under JUST_DAY the year stays null, so it is neither formatted nor serialized.
        _year = birthdayVisibility == BirthdayVisibility.FULL ? date.getYear() : null;
    }

    public static @Nullable Birthday create(final @Nullable Date date, final @Nullable BirthdayVisibility birthdayVisibility) {
        if (date == null || birthdayVisibility == null || birthdayVisibility == BirthdayVisibility.NONE) {
            return null;
        }
        return new Birthday(date, birthdayVisibility);
    }

    /**
     * Chooses the output from the fields that are present. A full date is formatted normally, a
     * year alone becomes its number, day and month without a year are formatted without the year,
     * and an empty value gives an empty string.
     */
    public String format(final DateFormatter formatter) {
      if (_year != null) {
          if (_day != null && _month != null) {
              // The stored values already follow the Date constructor's conventions, so they pass
              // in without conversion.
              Date date = new Date(_year, _month, _day);
              return formatter.formatDate(date);
          }
          // For example, a stored year of 85 yields "1985".
          return String.valueOf(_year + 1900);
      } else {
          if (_day != null && _month != null) {
              // A leap year (2000, stored 100) only makes a complete Date that keeps 29 February.
              // formatDateNoYear leaves it out of the output.
              Date date = new Date(100, _month, _day);
              return formatter.formatDateNoYear(date);
          }
          return "";
      }
    }

    /**
     * The day is already one-based, as Date.getDate returns it, so it is passed through unchanged.
     */
    public @Nullable Integer getDay() {
        return _day;
    }

    public @Nullable Integer getMonth() {
        if (_month == null) {
            return null;
        }
        // For example, a stored month of 0 returns 1 for January.
        return _month + 1;
    }

    public @Nullable Integer getYear() {
        if (_year == null) {
            return null;
        }
        return _year + 1900;
    }

    @Override
    public String toString() {
        // The labels show the raw stored values, so year-1900=85 stands for 1985.
        return MoreObjects.toStringHelper(Birthday.class)
                .add("year-1900", _year)
                .add("month-1", _month)
                .add("day", _day)
            .toString();
    }

    /**
     * Date.getYear returns the year minus 1900, so adding 1901 gives the calendar year after the
     * current one in the default time zone.
     */
    public static int getMaximumAllowedYear() {
        return new Date().getYear() + 1901;
    }

    public interface BirthdayFormatter {
        String getDateFormat(Date date);

        String getDateFormatNoYear(Date date);
    }
}
