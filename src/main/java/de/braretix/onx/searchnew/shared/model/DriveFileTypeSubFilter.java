/*
 * Multi-select subfilter holding drive file type names as strings. A SubFilterVisitor reaches it
 * through visitDriveFileTypeSubFilter, and equality, hash code and string form depend only on that
 * set of names.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Subfilter for drive file types, given by their file type names.
 */
@ParametersAreNonnullByDefault
public class DriveFileTypeSubFilter implements MultiSelectSubfilter<String> {

    private static final long serialVersionUID = 1L;

    /**
     * The set starts empty so that the no-argument constructor gives an empty value set, not null.
     */
    private ImmutableSet<String> _values = ImmutableSet.of();

    @Deprecated
    public DriveFileTypeSubFilter() {
    }

    /**
     * Stores the given set as is; an empty set gives a filter with no selected names.
     */
    public DriveFileTypeSubFilter(final ImmutableSet<String> values) {
        _values = values;
    }

    @Override
    public <T> T accept(final SubFilterVisitor<T> visitor) {
        return visitor.visitDriveFileTypeSubFilter(this);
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
        // Uses instanceof, so subclass instances with equal name sets compare equal. String
        // comparison is case-sensitive, so "PDF" and "pdf" count as different values.
        return this == obj || (obj != null && obj instanceof DriveFileTypeSubFilter && //
            Objects.equal(_values, ((DriveFileTypeSubFilter)obj)._values));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("values", _values).toString();
    }
}
