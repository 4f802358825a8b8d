/*
 * A multi-select subfilter holding a set of tag names, dispatched to visitors through
 * visitTagSubFilter. Equality and hash code depend only on the value set, so filters built from
 * the same tags in any order are equal.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Subfilter für Tags.
 */
@ParametersAreNonnullByDefault
public class TagSubFilter implements MultiSelectSubfilter<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so an instance made with the no-arg constructor reports no values rather than
     * null.
     */
    private ImmutableSet<String> _values = ImmutableSet.of();

    @Deprecated
    public TagSubFilter() {
    }

    /**
     * Erstellt ein TagSubFilter mit einem Value
     * 
     * @param value
     *            Der Tag Name
     */
    public TagSubFilter(final String value) {
        // Wraps the single tag in a one-element set; Guava's ImmutableSet.of rejects a null
        // element.
        this(ImmutableSet.of(value));
    }

    /**
     * Erstellt ein TagSubFilter mit mehreren Values
     * 
     * @param values
     *            Die Tag Namen
     */
    public TagSubFilter(final ImmutableSet<String> values) {
        _values = values;
    }

    @Override
    public <T> T accept(final SubFilterVisitor<T> visitor) {
        return visitor.visitTagSubFilter(this);
    }

    @Override
    public ImmutableSet<String> getFilterValues() {
        return _values;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_values);
    }

    @Override
    public boolean equals(final Object obj) {
        // Because of instanceof, an instance of a subclass with the same tag set also compares
        // equal.
        return this == obj || (obj != null && obj instanceof TagSubFilter && //
            Objects.equal(_values, ((TagSubFilter)obj)._values));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("values", _values).toString();
    }
}
