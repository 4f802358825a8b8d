/*
 * Cascade-deletion hook that removes the friendships belonging to deleted profiles. Only the
 * ProfileId entries among the deleted parent ids count. Their person ids are collected into one
 * set and passed to FriendsService in a single call.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.FriendsDeletionHandler;
import de.braretix.onx.person.business.FriendsService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FriendsDeletionHandlerImpl implements FriendsDeletionHandler
{

    /**
     * Spring injects this into the field rather than through a constructor, so it stays null in
     * instances created with new.
     */
    @Autowired
    FriendsService _friendsService;

    @Override
    public void handleCascadeDelete( final Set<? extends ItemId> parentIds, final DeletionContext deletionContext )
    {
        // delete the friendships for all the removed profiles
        final Iterable<ProfileId> profiles = Iterables.filter( parentIds, ProfileId.class );
        // The service is not called when no ProfileId is present, for example when only other item
        // types are deleted.
        if ( !CollectionUtil.isEmpty( profiles ) )
        {
            // Each profile is mapped to its person id, null results are dropped, and the rest are
            // copied into an ImmutableSet, which removes duplicates. For example, three profiles
            // mapping to P1, null and P1 yield {P1}.
            _friendsService.deleteDependentFriendships( ImmutableSet.copyOf( Iterables.filter(
                    Iterables.transform( profiles, ProfileId.TO_PERSON_ID ), Predicates.notNull() ) ) );
        }
    }

}
