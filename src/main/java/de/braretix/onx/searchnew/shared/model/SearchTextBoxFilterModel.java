package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One configured filter of the search text box: where it searches (context and provider), which
 * type it is restricted to and, optionally, which single field it searches in.
 */
public class SearchTextBoxFilterModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private SearchTextBoxFilterId _id;
  private SearchContext _context;
  private SearchProviderId _searchProviderId;
  private FilterType _filterType;
  private String _searchFieldName;
  private boolean _wildcardSearch;

  /** for serialization. */
  @Deprecated
  public SearchTextBoxFilterModel() {
  }

  public SearchTextBoxFilterModel(@Nonnull final SearchTextBoxFilterId id, @Nonnull final SearchContext context,
      @Nonnull final SearchProviderId searchProviderId, @Nonnull final FilterType filterType,
      @Nullable final String searchFieldName, final boolean wildcardSearch) {
    _id = id;
    _context = context;
    _searchProviderId = searchProviderId;
    _filterType = filterType;
    _searchFieldName = searchFieldName;
    _wildcardSearch = wildcardSearch;
  }

  @Nonnull
  public SearchTextBoxFilterId getId() {
    return _id;
  }

  @Nonnull
  public SearchContext getContext() {
    return _context;
  }

  @Nonnull
  public SearchProviderId getSearchProviderId() {
    return _searchProviderId;
  }

  @Nonnull
  public FilterType getFilterType() {
    return _filterType;
  }

  /**
   * The name of the only field searched with this filter, or null to search all query fields.
   */
  @CheckForNull
  public String getSearchFieldName() {
    return _searchFieldName;
  }

  public boolean isWildcardSearch() {
    return _wildcardSearch;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", _id)
        .add("context", _context)
        .add("searchProviderId", _searchProviderId)
        .add("filterType", _filterType)
        .add("searchFieldName", _searchFieldName)
        .add("wildcardSearch", _wildcardSearch)
        .toString();
  }
}
