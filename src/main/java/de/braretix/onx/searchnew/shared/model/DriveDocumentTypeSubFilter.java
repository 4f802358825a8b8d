/*
 * Multi-select subfilter over drive document kinds, using the badge model's FILE, FOLDER and SHARE
 * constants. A SubFilterVisitor reaches it through visitDriveDocumentTypeSubFilter. Equality, hash
 * code and string form depend only on the selected set, so two filters selecting FILE and SHARE
 * are equal whatever order the set was built in.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Subfilter for the document types of drive documents.
 */
@ParametersAreNonnullByDefault
public class DriveDocumentTypeSubFilter implements MultiSelectSubfilter<DriveDocumentSearchResultBadgeModel.DocumentType> {

    private static final long serialVersionUID = 1L;

    /**
     * The set starts empty so that the no-argument constructor gives an empty value set, not null.
     */
    private ImmutableSet<DriveDocumentSearchResultBadgeModel.DocumentType> _values = ImmutableSet.of();

    @Deprecated
    public DriveDocumentTypeSubFilter() {
    }

    /**
     * Stores the given set as is; an empty set gives a filter selecting no kinds.
     */
    public DriveDocumentTypeSubFilter(final ImmutableSet<DriveDocumentSearchResultBadgeModel.DocumentType> values) {
        _values = values;
    }

    @Override
    public <T> T accept(final SubFilterVisitor<T> visitor) {
        return visitor.visitDriveDocumentTypeSubFilter(this);
    }

    @Override
    public ImmutableSet<DriveDocumentSearchResultBadgeModel.DocumentType> getFilterValues() {
        return _values;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_values);
    }

    @Override
    public boolean equals(final Object obj) {
        // Uses instanceof, so a subclass instance with the same kinds compares equal to this
        // class.
        return this == obj || (obj != null && obj instanceof DriveDocumentTypeSubFilter && //
            Objects.equal(_values, ((DriveDocumentTypeSubFilter)obj)._values));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("values", _values).toString();
    }
}
