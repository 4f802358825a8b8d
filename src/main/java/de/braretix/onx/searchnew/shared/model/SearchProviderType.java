package de.braretix.onx.searchnew.shared.model;

/**
 * The kinds of search providers with their capabilities: the internal search pages its results
 * and supports sorting and filters; external OpenSearch feeds (generic or Confluence) only offer
 * a "more" pager.
 */
public enum SearchProviderType implements SearchProviderCapabilities {

  INTERNAL(PagerType.PAGES, true),
  OPEN_SEARCH(PagerType.MORE, false),
  CONFLUENCE(PagerType.MORE, false);

  private final PagerType _pagerType;
  private final boolean _supportsSortAndFilters;

  SearchProviderType(final PagerType pagerType, final boolean supportsSortAndFilters) {
    _pagerType = pagerType;
    _supportsSortAndFilters = supportsSortAndFilters;
  }

  @Override
  public PagerType getPagerType() {
    return _pagerType;
  }

  @Override
  public boolean doesSupportSortAndFilters() {
    return _supportsSortAndFilters;
  }
}
