/*
 * Declares storage for internal invitations of a person to an entity, each identified by the
 * entity and person pair. Insert, update and delete act on that pair, and the single lookup
 * returns null when the pair has no invitation. A person's invitations can also be listed,
 * restricted to given entity types.
 */
package de.braretix.onx.container.integration.persistence;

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
public interface EntityMemberInvitationDAO {

    void insertInvitation(EntityId entityId, PersonId personId, PersonId inviterId, String message);

    /**
     * Takes the same arguments as insertInvitation, so the inviter and message are replaced for an
     * invitation that already exists for the pair.
     */
    void updateInvitation(EntityId entityId, PersonId personId, PersonId inviterId, String message);

    void deleteInvitation(EntityId entityId, PersonId personId);

    @CheckForNull
    EntityMemberInternalInvitation getInvitationById(EntityId entityId, PersonId personId);

    /**
     * Only invitations to entities whose type is in the given set are returned.
     */
    @Nonnull
    ImmutableList<EntityMemberInternalInvitation> getInvitationsForUser(
        PersonId invitedId, ImmutableSet<EntityType> entityTypes);

}
