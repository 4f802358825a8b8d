/*
 * Read model of a kept search, built either directly or from its database record through fromDB;
 * all four fields are final and are only exposed through the getters, so an instance never changes
 * after construction.
 */
package de.braretix.app.search.model;

import de.braretix.onx.searchnew.business.model.DBStoredSearchFilter;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * A search a user has kept under a name; the filter is the search token that reproduces it.
 */
@ParametersAreNonnullByDefault
public class StoredSearchFilter {

    private final long _id;
    private final String _name;
    private final String _filter;
    private final DateTime _createDate;

    public StoredSearchFilter(final long id, final String name, final String filter, final DateTime createDate) {
        _id = id;
        _name = name;
        _filter = filter;
        _createDate = createDate;
    }

    /**
     * Unwraps the record's id object to a plain long through getId().getId(); name, filter token
     * and create date are passed over unchanged.
     */
    @Nonnull
    public static StoredSearchFilter fromDB(final DBStoredSearchFilter dbFilter) {
        return new StoredSearchFilter(dbFilter.getId().getId(), dbFilter.getName(), dbFilter.getFilter(),
                dbFilter.getCreateDate());
    }

    public long getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getFilter() {
        return _filter;
    }

    @Nonnull
    public DateTime getCreateDate() {
        return _createDate;
    }
}
