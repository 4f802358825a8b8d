package de.braretix.onx.searchnew.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base service for search requests. To search a specific type, an implementation of {@link BasicSearchService} is needed for the respective type.
 */
@ParametersAreNonnullByDefault
public interface BasicSearchService {

  /**
   * Flag for limit parameter
   */
  int UNLIMITED_RESULTS = Integer.MAX_VALUE;

  /**
   * Provides the ability to search in this service.
   *
   * @param searchParameters the search parameters
   * @param offset           index of the first result to return (pagination)
   * @param limit            number of results returned (pagination)
   * @param sortField        name of the source field to sort on
   * @param checkContext     authorization check context
   *
   * @return the {@link SearchResult} of the search
   */
  @Nonnull
  SearchResult<FederatedSearchResultEntry> search(SearchParameters searchParameters, int offset, int limit,
      @Nullable String sortField, SearchAuthorizationCheckContext checkContext);

  /**
   * @return the {@link SearchProvider} this service searches for
   */
  @Nonnull
  SearchProvider getSearchProvider();
}
