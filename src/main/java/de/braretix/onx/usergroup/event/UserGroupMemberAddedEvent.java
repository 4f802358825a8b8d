/*
 * Server event carrying, for each user group, the set of persons added as members. It keeps the
 * given multimap and returns it as is. Guava's ImmutableSetMultimap cannot be changed, so any
 * listener can read the same instance.
 */
package de.braretix.onx.usergroup.event;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An event that indicates users have been added to an user group.
 */
@ParametersAreNonnullByDefault
public class UserGroupMemberAddedEvent implements ServerEvent
{
    /**
     * Keyed by group, each mapping to a set of persons, so one event can cover several groups at
     * once.
     */
    private final ImmutableSetMultimap<UserGroupId, PersonId> _addedMembers;

    public UserGroupMemberAddedEvent(final ImmutableSetMultimap<UserGroupId, PersonId> addedMembers)
    {
        _addedMembers = addedMembers;
    }

    @Nonnull
    public ImmutableSetMultimap<UserGroupId, PersonId> getAddedMembers()
    {
        return _addedMembers;
    }
}
