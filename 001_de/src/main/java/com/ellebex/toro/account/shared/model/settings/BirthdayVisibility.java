/*
 * Names four birthday visibility levels from whether the day part, including month, and the year
 * part are shown; getVisibility maps two such flags back, e.g. (true, false) gives JUST_DAY.
 */
package com.ellebex.toro.account.shared.model.settings;

public enum BirthdayVisibility {
    NONE, JUST_DAY, JUST_YEAR, FULL;

    public boolean isYearVisible() {
        return this == FULL || this == JUST_YEAR;
    }

    public boolean isDayVisible() {
        return this == FULL || this == JUST_DAY;
    }

    public static BirthdayVisibility getVisibility(final boolean dayVis, final boolean yearVis) {
        if (dayVis) {
            if (yearVis) {
                return FULL;
            }
            return JUST_DAY;
        } else {
            if (yearVis) {
                return JUST_YEAR;
            }
            return NONE;
        }
    }
}
