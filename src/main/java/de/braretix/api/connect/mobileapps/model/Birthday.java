/*
 * Immutable holder of a birthday's day, month and year. The constructor stores the three ints as
 * given, and toString prints them through MoreObjects. For example, day 3, month 7 and year 1990
 * print as Birthday{day=3, month=7, year=1990}.
 */
package de.braretix.api.connect.mobileapps.model;

import com.google.common.base.MoreObjects;

import org.jspecify.annotations.NullMarked;

/**
 * Birthday of a mobile app user as day of month (1-31), month (1-12) and year.
 */
@NullMarked
public class Birthday {

    private final int _day;
    private final int _month;
    private final int _year;

    public Birthday(final int day, final int month, final int year) {
        _day = day;
        _month = month;
        _year = year;
    }

    public int getDay() {
        return _day;
    }

    public int getMonth() {
        return _month;
    }

    public int getYear() {
        return _year;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("day", _day)
                .add("month", _month)
                .add("year", _year)
                .toString();
    }
}
