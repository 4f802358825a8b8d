/*
 * Holds a birthday as separate day, month and year fields, each set only if the chosen
 * BirthdayVisibility shows it, in java.util.Date's own encoding: year minus 1900 and a zero-based
 * month. create builds it from a Date, format turns the visible parts back into text, and the
 * getters convert to calendar values.
 */
package com.ellebex.toro.account.shared.model.settings;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.i18n.DateFormatter;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Birthday implements Serializable {

  public interface BirthdayFormatter {
    @Nonnull
    public String getDateFormat (Date date);
    
    @Nonnull
    public String getDateFormatNoYear (Date date);
  }
    
  
  private static final long serialVersionUID = 1L;

  private Integer _day;
  private Integer _month;
  private Integer _year;

  /**
   * Leaves every field null, so every getter returns null.
   */
  @Deprecated
  public Birthday() {
  }
  
  /**
   * The month goes with the day, so JUST_YEAR keeps only the year and JUST_DAY keeps day and
   * month.
   */
  private Birthday(final @Nonnull Date date, final @Nonnull BirthdayVisibility birthdayVisibility) {
    _day = birthdayVisibility.isDayVisible() ? date.getDate() : null;
    _month = birthdayVisibility.isDayVisible() ? date.getMonth() : null;
    _year = birthdayVisibility.isYearVisible() ? date.getYear() : null;
  }

  /** @return null, if date or birthdayVisibility is null or birthdayVisibility is none */
  @CheckForNull
  public static Birthday create(final @Nullable Date date, final @Nullable BirthdayVisibility birthdayVisibility) {
    return (date != null && birthdayVisibility != null && birthdayVisibility != BirthdayVisibility.NONE) ?  new Birthday(date, birthdayVisibility) : null;
  }
  
  /**
   * Formats the visible parts of the birthday with the given formatter.
   */
  @Nonnull
  public String format(final DateFormatter formatter) {
    if (_year != null) {
      if (_day != null && _month != null) {
        final Date date = new Date(_year, _month, _day);
        return formatter.formatDate(date);
      } else {
        // Year alone: a stored 85 gives the text 1985.
        return String.valueOf(_year + 1900);
      }
    } else if (_day != null && _month != null) {
      // A leap year (2000) only fills the Date, so 29 February stays valid. formatDateNoYear produces the output.
      final Date date = new Date(2000 - 1900, _month, _day);
      return formatter.formatDateNoYear(date);
    } else {
      // With no part visible the result is an empty string.
      return "";
    }
  }

  @CheckForNull
  public Integer getDay() {
    return _day;
  }

  /**
   * @return 1-12 or null
   */
  @CheckForNull
  public Integer getMonth() {
    // A stored 0 for January is returned as 1.
    return _month == null ? null : _month + 1;
  }

  /** @return null if year is unknown */
  @CheckForNull
  public Integer getYear() {
    return _year == null ? null : _year + 1900;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(Birthday.class)
        .add("year-1900", _year)
        .add("month-1", _month)
        .add("day", _day)
        .toString();
  }
  
  /**
   * Returns the current calendar year plus one, adding 1900 to Date's year encoding.
   */
  public static int getMaximumAllowedYear() {
    return new Date().getYear() + 1900 +1;
  }
}
