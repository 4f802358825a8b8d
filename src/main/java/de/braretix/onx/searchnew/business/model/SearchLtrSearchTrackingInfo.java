/*
 * Takes a snapshot of one search for ranking tracking. The constructor pulls query text, type
 * filter and context out of SearchParameters at build time, reduces roles to their names and
 * copies the result list, so every field is a plain, immutable value. The action is not stored:
 * getAction always returns USER_PERFORM_SEARCH.
 */
package de.braretix.onx.searchnew.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;

import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class SearchLtrSearchTrackingInfo {
    private final DateTime _timestamp;
    private final String _searchTrackingId;
    private final int _numberOfResults;
    private final int _offset;
    private final String _query;
    private final String _typeFilter;
    private final SearchContext _searchContext;
    private final String _searchContextId;
    private final ImmutableSet<String> _userRoles;
    private final ImmutableList<SearchLtrSearchResult> _results;

    /**
     * Every derived field is computed here once; later changes to searchParameters or to the
     * caller's collections do not reach this object.
     */
    public SearchLtrSearchTrackingInfo(DateTime timestamp, String searchTrackingId, SearchParameters searchParameters, int numberOfResults, int offset, Set<PersonRole> userRoles, List<SearchLtrSearchResult> results) {
        _timestamp = timestamp;
        _searchTrackingId = searchTrackingId;
        _numberOfResults = numberOfResults;
        _offset = offset;
        // A null query is stored as the empty string, so getQuery can stay non-null.
        _query = Strings.nullToEmpty(searchParameters.getText());
        // When no type filter is set, the "all" filter's name is stored instead.
        _typeFilter = searchParameters.getFilterTypeOrAll().getName();
        // When no context is set, the entire platform context is stored.
        _searchContext = searchParameters.getSearchContextOrEntirePlatform();
        GlobalId searchContextId = searchParameters.getContextId();
        // The context id stays null when none is given; otherwise its asString text is stored.
        _searchContextId = searchContextId != null ? searchContextId.asString() : null;
        // Roles become their names. Two roles with the same name collapse into one entry, and an
        // empty role set gives an empty name set.
        _userRoles = userRoles.stream().map(PersonRole::getName).collect(ImmutableSet.toImmutableSet());
        // A copy, so later changes to the caller's list are not seen here; a null element makes
        // copyOf throw NullPointerException.
        _results = ImmutableList.copyOf(results);
    }

    @Nonnull
    public DateTime getTimestamp() {
        return _timestamp;
    }

    @Nonnull
    public String getSearchTrackingId() {
        return _searchTrackingId;
    }

    public int getNumberOfResults() {
        return _numberOfResults;
    }

    public int getOffset() {
        return _offset;
    }

    @Nonnull
    public String getQuery() {
        return _query;
    }

    @Nonnull
    public String getTypeFilter() {
        return _typeFilter;
    }

    @Nonnull
    public SearchContext getSearchContext() {
        return _searchContext;
    }

    /**
     * Null when the search had no context id.
     */
    @CheckForNull
    public String getSearchContextId() {
        return _searchContextId;
    }

    @Nonnull
    public ImmutableSet<String> getUserRoles() {
        return _userRoles;
    }

    @Nonnull
    public ImmutableList<SearchLtrSearchResult> getResults() {
        return _results;
    }

    /**
     * Fixed constant, not stored in a field.
     */
    @Nonnull
    public SearchTrackingAction getAction() {
        return SearchTrackingAction.USER_PERFORM_SEARCH;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp", _timestamp)
                .add("searchTrackingId", _searchTrackingId)
                .add("numberOfResults", _numberOfResults)
                .add("offset", _offset)
                .add("query", _query)
                .add("typeFilter", _typeFilter)
                .add("searchContext", _searchContext)
                .add("searchContextId", _searchContextId)
                .add("userRoles", _userRoles)
                .add("results", _results)
                .toString();
    }
}
