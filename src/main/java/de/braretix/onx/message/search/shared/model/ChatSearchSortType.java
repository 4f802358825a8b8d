/*
 * Maps each chat search ordering to a sort string: a field name followed by a direction. For
 * example, DATE_ASCENDING yields "create_date asc" and RELEVANCE yields "score desc".
 */
package de.braretix.onx.message.search.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public enum ChatSearchSortType {
    RELEVANCE("score", false),
    DATE_ASCENDING(ChatSearchResultEntry.FIELD_CREATE_DATE, true),
    DATE_DESCENDING(ChatSearchResultEntry.FIELD_CREATE_DATE, false);

    private final String _sortValue;

    @ParametersAreNonnullByDefault
    ChatSearchSortType(String field, boolean ascending) {
        _sortValue = field + (ascending ? " asc" : " desc");
    }

    @Nonnull
    public String getSortValue() {
        return _sortValue;
    }
}
