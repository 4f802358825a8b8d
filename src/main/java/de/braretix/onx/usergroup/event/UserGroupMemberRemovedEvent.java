/*
 * Server event carrying, for each user group, the set of persons removed from its members. It
 * keeps the given multimap and returns it as is. Guava's ImmutableSetMultimap cannot be changed,
 * so any listener can read the same instance.
 */
package de.braretix.onx.usergroup.event;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An event that indicates users have been removed from an user group.
 */
@ParametersAreNonnullByDefault
public class UserGroupMemberRemovedEvent implements ServerEvent
{
    /**
     * Keyed by group, each mapping to a set of persons, so one event can cover removals from
     * several groups.
     */
    private final ImmutableSetMultimap<UserGroupId, PersonId> _removedMembers;

    public UserGroupMemberRemovedEvent(final ImmutableSetMultimap<UserGroupId, PersonId> removedMembers)
    {
        _removedMembers = removedMembers;
    }

    @Nonnull
    public ImmutableSetMultimap<UserGroupId, PersonId> getRemovedMembers()
    {
        return _removedMembers;
    }
}
