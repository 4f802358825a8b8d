// Stand-in for the maker's toolbox library (not served by any registry): base class for immutable
// value objects whose equals and hashCode follow their values; the reflective variant is done by
// commons-lang3.
package de.braretix.toolbox.model;

import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.jspecify.annotations.Nullable;

/**
 * Base class for immutable objects. Two objects are equal when they have the same class and equal
 * values. The values are those handed to the constructor; a subclass that hands over none is
 * compared by all of its instance fields.
 */
public abstract class AbstractImmutableEqualsObject {

    private static final String VALUES_FIELD = "_values";

    private final @Nullable Object[] _values;

    /**
     * @param values the values that identify this object, in a fixed order; none to compare by the
     *               subclass fields
     */
    protected AbstractImmutableEqualsObject(final @Nullable Object... values) {
        _values = values == null ? new Object[0] : values.clone();
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AbstractImmutableEqualsObject other = (AbstractImmutableEqualsObject) obj;
        if (_values.length > 0 || other._values.length > 0) {
            return Arrays.deepEquals(_values, other._values);
        }
        return EqualsBuilder.reflectionEquals(this, other, false, AbstractImmutableEqualsObject.class, VALUES_FIELD);
    }

    @Override
    public int hashCode() {
        if (_values.length > 0) {
            return 31 * getClass().hashCode() + Arrays.deepHashCode(_values);
        }
        return 31 * getClass().hashCode()
                + HashCodeBuilder.reflectionHashCode(17, 37, this, false, AbstractImmutableEqualsObject.class, VALUES_FIELD);
    }
}
