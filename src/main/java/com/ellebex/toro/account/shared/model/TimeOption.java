/*
 * Wraps one of four integer codes for a time range, from the member's last login up to four weeks
 * back.
 */
package com.ellebex.toro.account.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

public class TimeOption implements Serializable {

  public static final long serialVersionUID = 3561909860l;

  /**
   * since member's last login.
   */
  public static final int SINCE_LOGIN = 0;
  public static final int SINCE_ONE_WEEK = 1;
  public static final int SINCE_TWO_WEEKS = 2;
  public static final int SINCE_FOUR_WEEKS = 3;

  public static final int MIN = SINCE_LOGIN;
  public static final int MAX = SINCE_FOUR_WEEKS;
  
  private int _option;

  public TimeOption() {
  }

  public TimeOption(final int option) {
    this._option = option;
    // Accepts only MIN to MAX, i.e. 0 to 3; e.g. 4 throws after the field has been assigned.
    if (0 > option || option > 3) {
      throw new IllegalArgumentException("bad TimeOption:" + option);
    }
  }

  public int getOption() {
    return _option;
  }

  /**
   * Stores the value with no range check.
   */
  public void setOption(final int option) {
    this._option = option;
  }


  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("option", this._option).toString();
  }
}
