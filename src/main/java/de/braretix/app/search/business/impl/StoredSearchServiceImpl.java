/*
 * Stores, lists and deletes a person's named search filter strings through the DAO, stamping each
 * new entry with the injected clock's current time. Listing and deletion by id act for the user in
 * the authorization context, and deletion by id is allowed only for the filter's owner. The second
 * delete method removes every filter of the person it is given.
 */
package de.braretix.app.search.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableList;

import de.braretix.app.search.business.StoredSearchService;
import de.braretix.app.search.model.StoredSearchFilter;
import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.searchnew.business.model.DBStoredSearchFilter;
import de.braretix.onx.searchnew.business.model.StoredSearchFilterId;
import de.braretix.onx.searchnew.integration.persistence.SearchFilterDAO;

import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class StoredSearchServiceImpl implements StoredSearchService {

  private final SearchFilterDAO _searchFilterDAO;

  private final Clock _clock;

  @Autowired
  public StoredSearchServiceImpl(final SearchFilterDAO searchFilterDAO, final Clock clock) {
    _searchFilterDAO = searchFilterDAO;
    _clock = clock;
  }

  @Override
  public ImmutableList<StoredSearchFilter> getStoredSearchFilter(
      final AuthorizationContextWithUserId authCtx) {
    // Rows are mapped to the app model and collected into an immutable list in the order the DAO
    // returns them.
    return _searchFilterDAO.getStoredSearchFilterByPersonId(authCtx.getUserId()).stream()
        .map(StoredSearchFilter::fromDB)
        .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  @Override
  public void createStoredSearchFilter(final AuthorizationContextWithUserId authCtx,
      final String name, final String searchFilter) {
    // Stored filter strings therefore always begin with '#'.
    final String normalizedFilter = normalizeFilter(searchFilter);
    _searchFilterDAO.insertStoredSearchFilter(new DBStoredSearchFilter(authCtx.getUserId(), name,
        normalizedFilter, _clock.now()));
  }

  @Nonnull
  private String normalizeFilter(final String filter) {
    // For example, "abc" becomes "#abc", while "#abc" is kept as it is, so the prefix is never
    // doubled.
    if (filter.startsWith("#")) {
      return filter;
    }
    return "#" + filter;
  }

  @Override
  public void deleteStoredSearchFilter(final AuthorizationContextWithUserId authCtx, final long id)
      throws PermissionDeniedException {
    final StoredSearchFilterId dbSearchFilterId = new StoredSearchFilterId(id);
    final DBStoredSearchFilter searchFilter =
        _searchFilterDAO.getStoredSearchFilterById(dbSearchFilterId);
    // An id with no stored filter is ignored without error, so deleting the same id twice does not
    // fail.
    if (searchFilter == null) {
      return;
    }
    // Only the filter's owner may delete it; ownership is checked by comparing the person ids with
    // equals.
    if (!authCtx.getUserId().equals(searchFilter.getPersonId())) {
      throw new PermissionDeniedException("You don't have the permission to delete search filter: "
          + id);
    }
    _searchFilterDAO.deleteStoredSearchFilter(dbSearchFilterId);
  }

  @Override
  public void deleteStoredSearchFilter(final PersonId personId) {
    _searchFilterDAO.deleteStoredSearchFilterByPersonId(personId);
  }
}
