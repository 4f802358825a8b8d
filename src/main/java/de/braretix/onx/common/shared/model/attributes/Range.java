/*
 * Count bounds with a required minimum and an optional maximum, where a null maximum means no
 * upper limit. DynamicAttributeConfig uses a Range for multiplicity and AbstractTextInput holds
 * one as its range.
 */
package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Range implements Serializable {

    /**
     * Null maximum: no upper limit.
     */
    public static final Range UNRESTRICTED = new Range(Long.valueOf(0l), null);

    public static final Range DEFAULT = new Range(Long.valueOf(0l), Long.valueOf(1l));

    public static final Range MANDATORY_ONE = new Range(Long.valueOf(1l), Long.valueOf(1l));

    public static final Range UNRESTRICTED_NON_ZERO = new Range(Long.valueOf(1l), null);

    private static final long serialVersionUID = 1L;

    private Long _min;

    private Long _max;

    @Deprecated
    public Range() {
    }

    public Range(@Nonnull Long min, @Nullable Long max) {
        _min = min;
        _max = max;
    }

    @Nonnull
    public static Range optionalWithMaximum(@Nonnull Long max) {
        return new Range(Long.valueOf(0l), max);
    }

    @Nonnull
    public Long getMin() {
        return _min;
    }

    @CheckForNull
    public Long getMax() {
        return _max;
    }

    public boolean hasMaximum() {
        return _max != null;
    }

    /**
     * Only a minimum above zero counts, so a minimum of 0 means optional.
     */
    public boolean hasMinimum() {
        return _min > 0l;
    }

    public boolean hasRestrictions() {
        return hasMaximum() || hasMinimum();
    }

    /**
     * Compares both bounds by value; equals is not overridden, so comparing ranges needs this
     * method rather than equals.
     */
    public boolean isEqual(@Nullable Range other) {
        return other != null && Objects.equal(_min, other._min) && Objects.equal(_max, other._max);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("min", _min).add("max", _max).toString();
    }

}
