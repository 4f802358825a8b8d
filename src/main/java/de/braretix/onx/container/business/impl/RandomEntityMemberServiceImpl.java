/*
 * Picks up to a requested number of random members of an entity. Members with a profile image are
 * preferred, and members without one fill any gap. Both id lists come from
 * EntityMemberReadDataService and are sampled with CollectionUtil.randomSublist. The result is an
 * immutable set, with the image holders first in iteration order.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.business.RandomEntityMemberService;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class RandomEntityMemberServiceImpl implements RandomEntityMemberService {

    private final EntityMemberReadDataService _entityMemberReadDataService;

    @Autowired
    public RandomEntityMemberServiceImpl(
            EntityMemberReadDataService entityMemberReadDataService) {
        super();

        _entityMemberReadDataService = entityMemberReadDataService;
    }

    @Override
    public ImmutableSet<PersonId> getRandomMemberIds(EntityId id, int count) {
        // Here we take random members with profile image and if that count is
        // not enough we add random members without image to complete the count.

        ImmutableSet<PersonId> memberIds = ImmutableSet.copyOf(CollectionUtil.randomSublist(
                _entityMemberReadDataService.getMemberIdsWithProfileImage(id), count));

        // Example: for count 5 with three ids drawn from the image holders, unusedSpace is 2, so
        // two ids are then drawn from members without an image.
        int unusedSpace = count - memberIds.size();

        // A zero or negative gap skips the second query entirely.
        if (unusedSpace <= 0) {
            return memberIds;
        }

        // The builder drops any duplicates, and keeps insertion order, so the image holders come
        // before the others.
        return ImmutableSet.<PersonId> builder().addAll(memberIds).addAll(CollectionUtil.randomSublist(
                _entityMemberReadDataService.getMemberIdsWithoutProfileImage(id),
                unusedSpace)).build();
    }
}
