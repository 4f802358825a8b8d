/*
 * Multi-select subfilter holding a set of document file type ids as Long values. A
 * SubFilterVisitor reaches it through visitDocumentFileType, and equality, hash code and string
 * form depend only on that set.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Subfilter for document file types, given by their file type ids.
 */
@ParametersAreNonnullByDefault
public class DocumentFileTypeSubFilter implements MultiSelectSubfilter<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * The set starts empty so that the no-argument constructor gives an empty value set, not null.
     */
    private ImmutableSet<Long> _values = ImmutableSet.of();

    @Deprecated
    public DocumentFileTypeSubFilter() {
    }

    /**
     * Stores the given set as is; an empty set gives a filter with no selected ids.
     */
    public DocumentFileTypeSubFilter(final ImmutableSet<Long> values) {
        _values = values;
    }

    @Override
    public <T> T accept(final SubFilterVisitor<T> visitor) {
        return visitor.visitDocumentFileType(this);
    }

    @Override
    public ImmutableSet<Long> getFilterValues() {
        return _values;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_values);
    }

    @Override
    public boolean equals(final Object obj) {
        // Uses instanceof, so a subclass instance with the same ids counts as equal. ImmutableSet
        // equality ignores order, so filters built from {3, 7} and {7, 3} are equal and hash
        // alike.
        return this == obj || (obj != null && obj instanceof DocumentFileTypeSubFilter && //
            Objects.equal(_values, ((DocumentFileTypeSubFilter)obj)._values));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("values", _values).toString();
    }
}
