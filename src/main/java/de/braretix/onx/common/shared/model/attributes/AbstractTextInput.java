/*
 * Base for inputs that carry a Range, which the constructor stores and getRange returns; accept is
 * left to subclasses. DEFAULT_RANGE is the optional range capped at 100.
 */
package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

public abstract class AbstractTextInput implements Input {

    public static final Range DEFAULT_RANGE = Range.optionalWithMaximum(100l);

    private static final long serialVersionUID = 1L;

    private Range _range;

    /**
     * Leaves _range unset; only the Range constructor fills it.
     */
    @Deprecated
    public AbstractTextInput() {
    }

    public AbstractTextInput(@Nonnull Range range) {
        _range = range;
    }

    @Nonnull
    public Range getRange() {
        return _range;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("range", _range).toString();
    }
}
