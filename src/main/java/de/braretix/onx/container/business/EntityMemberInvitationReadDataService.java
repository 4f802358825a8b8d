/*
 * Declares read access to internal entity invitations: one lookup by entity and person, and a list
 * of a user's invitations filtered by entity type. Parameters are non-null by default.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityMemberInvitationReadDataService {

    /**
     * Marked CheckForNull, so callers must handle a null result for the entity and person pair.
     */
    @CheckForNull
    EntityMemberInternalInvitation getInternalInvitationByMemberId(EntityId id, PersonId personId);

    /**
     *
     * @param useId
     *            the id of user with invitations
     * @param onlyEntityTypes
     * @return all invitations for a user
     */
    @Nonnull
    ImmutableList<EntityMemberInternalInvitation> getInvitationsForUser(PersonId useId,
            ImmutableSet<EntityType> onlyEntityTypes);

}
