package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * getStaticUserRolesForSearchQuery accepts a null person and still returns a non-null set. The two
 * getPersonIdsForItemDependantRoles overloads differ by input. One takes a single container with a
 * role set and returns one flat set of persons. The other takes containers grouped per role and
 * answers per StaticRole, keeping the container of each person.
 */
public interface RolesSearchService {

    /**
     * Returns the list of roles a user has.
     *
     * @return Set of role ids as {@link String}s.
     */
    @Nonnull
    ImmutableSet<String> getStaticUserRolesForSearchQuery(@Nullable PersonId person);

    /**
     * Determines which users are relevant for the giving container roles combination. Which means it returns all users who have one of the given roles or inherited roles within the container.
     * 
     * @param containerId
     *            Id of the container to determine which users are relevant for
     * @param containerRoles
     *            The set of roles that are relevant for the search. Only users having one of them within the container or any inherited role, will be returned as result.
     * @return Set of relevant person ids for the given container roles combination.
     */
    @Nonnull
    ImmutableSet<PersonId> getPersonIdsForItemDependantRoles(@Nonnull ItemId containerId,
            @Nonnull ImmutableSet<StaticRole> containerRoles);

    /**
     * Return users per {@link Role} for all user which have this role or an inherited role within the given {@link ItemId}.
     * 
     * @see #getPersonIdsForItemDependantRoles(ItemId, ImmutableSet)
     * 
     * @return map of roles to users - not null.
     */
    @Nonnull
    ImmutableMap<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> getPersonIdsForItemDependantRoles(
            @Nonnull ImmutableSetMultimap<? extends ItemId, ? extends Role> relevantContainerIdsByRole);

}
