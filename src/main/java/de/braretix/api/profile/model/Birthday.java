/*
 * Immutable value type for a birthday whose day, month and year may each be null, with equality
 * and hashing based on all three. FROM_BUSINESS_MODEL converts the account business model's
 * Birthday into this API type by copying the three parts.
 */
package de.braretix.api.profile.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.util.shared.NullPermeableFunction;

import org.jspecify.annotations.Nullable;

public class Birthday
{
    /**
     * Typed as a Guava Function so it can be used with Guava transform helpers; the lambda
     * delegates to toBirthday.
     */
    public static final Function<com.ellebex.toro.account.shared.model.settings.Birthday, Birthday> FROM_BUSINESS_MODEL =
        NullPermeableFunction.wrap(businessBirthday -> toBirthday(businessBirthday));

    private final @Nullable Integer _day;
    private final @Nullable Integer _month;
    private final @Nullable Integer _year;

    public Birthday(final @Nullable Integer day, final @Nullable Integer month, final @Nullable Integer year)
    {
        _day = day;
        _month = month;
        _year = year;
    }

    public @Nullable Integer getDay()
    {
        return _day;
    }

    public @Nullable Integer getMonth()
    {
        return _month;
    }

    public @Nullable Integer getYear()
    {
        return _year;
    }

    @Override
    public boolean equals(final Object obj)
    {
        return this == obj || (obj != null && obj instanceof Birthday && equals(Birthday.class.cast(obj)));
    }

    /**
     * This public overload is chosen whenever the argument's static type is Birthday. Unlike
     * equals(Object), it dereferences obj directly, so it must not be given null.
     */
    public boolean equals(final Birthday obj)
    {
        return Objects.equal(_day, obj._day)
            && Objects.equal(_month, obj._month)
            && Objects.equal(_year, obj._year);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(_day, _month, _year);
    }

    @Override
    public String toString()
    {
        // Null parts are printed rather than omitted. For example, Birthday(3, null, 1990) prints
        // as Birthday{day=3, month=null, year=1990}.
        return MoreObjects.toStringHelper(getClass())
            .add("day", _day)
            .add("month", _month)
            .add("year", _year)
            .toString();
    }

    private static Birthday toBirthday( com.ellebex.toro.account.shared.model.settings.Birthday b )
    {
        return new Birthday(b.getDay(), b.getMonth(), b.getYear());
    }

}
