package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Check context for searches; it gives roles to filter a result query by, not a check on one
 * entity.
 */
public interface SearchAuthorizationCheckContext
    extends AuthorizationCheckContextWithUserId {

    /**
     * Returns a Set of roles that can be used to formulate a query
     * to get results for a list of entities you certainly have some
     * static rights for. If you want to use your own query (like
     * for example using the search index directly) you need to call and add
     * that.
     *
     * @return roles
     */
    @Nonnull
    ImmutableSet<String> getStaticUserRolesForSearchQuery();

}
