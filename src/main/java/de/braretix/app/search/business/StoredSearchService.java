package de.braretix.app.search.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableList;

import de.braretix.app.search.model.StoredSearchFilter;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The searches users keep under a name.
 */
@ParametersAreNonnullByDefault
public interface StoredSearchService {

    @Nonnull
    ImmutableList<StoredSearchFilter> getStoredSearchFilter(AuthorizationContextWithUserId authCtx);

    /**
     * Keeps the search given by its token for the user.
     */
    void createStoredSearchFilter(AuthorizationContextWithUserId authCtx, String name, String searchFilter);

    /**
     * Deletes a stored search of the user; an unknown id is ignored.
     *
     * @throws PermissionDeniedException if the stored search belongs to someone else
     */
    void deleteStoredSearchFilter(AuthorizationContextWithUserId authCtx, long id) throws PermissionDeniedException;

    /**
     * Deletes all stored searches of the person, as when the person is deleted.
     */
    void deleteStoredSearchFilter(PersonId personId);

}
