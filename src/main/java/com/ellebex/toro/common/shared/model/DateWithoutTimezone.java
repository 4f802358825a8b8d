/*
 * A java.util.Date subtype that adds no state, and each constructor passes straight through to
 * Date. clone(Date) copies any Date's millisecond value into this type, and returns null for null.
 */
package com.ellebex.toro.common.shared.model;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class DateWithoutTimezone extends Date
{

  private static final long serialVersionUID = 1L;

  public DateWithoutTimezone()
  {
    super();
  }

  public DateWithoutTimezone(Date date)
  {
    this(date.getTime());
  }

  public DateWithoutTimezone(long date)
  {
    super(date);
  }

  /**
   * These are Date's deprecated field constructors, so year counts from 1900 and month counts from
   * 0.
   */
  public DateWithoutTimezone(int year, int month, int date, int hrs, int min, int sec)
  {
    super(year, month, date, hrs, min, sec);
  }

  public DateWithoutTimezone(int year, int month, int date)
  {
    super(year, month, date);
  }

  @CheckForNull
  public static DateWithoutTimezone clone(@Nullable Date other)
  {
    return other != null ? new DateWithoutTimezone(other) : null;
  }
}
