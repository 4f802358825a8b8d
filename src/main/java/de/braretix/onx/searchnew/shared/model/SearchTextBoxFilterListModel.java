/*
 * Holds the search text box's filters keyed by id, together with the id of the default filter,
 * both set by the two-argument constructor. ImmutableMap iterates in insertion order, which keeps
 * the configuration order for callers walking getFilters.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * All configured filters of the search text box by id, in configuration order, and the id of the
 * one selected by default.
 */
public class SearchTextBoxFilterListModel implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Not checked against the keys of _filters. The no-argument constructor leaves this field and
   * the map null.
   */
  private SearchTextBoxFilterId _defaultfilter;
  private ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> _filters;

  /** for serialization. */
  @Deprecated
  public SearchTextBoxFilterListModel() {
  }

  /**
   * Stores both arguments as given; an empty map is accepted.
   */
  public SearchTextBoxFilterListModel(@Nonnull final SearchTextBoxFilterId defaultfilter,
      @Nonnull final ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> filters) {
    _defaultfilter = defaultfilter;
    _filters = filters;
  }

  @Nonnull
  public SearchTextBoxFilterId getDefaultfilter() {
    return _defaultfilter;
  }

  @Nonnull
  public ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> getFilters() {
    return _filters;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("defaultfilter", _defaultfilter)
        .add("filters", _filters)
        .toString();
  }
}
