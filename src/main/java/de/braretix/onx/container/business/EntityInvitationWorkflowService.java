/*
 * Declares the invitation workflow for the acting user. It reads pending invitations, either keyed
 * by entity or as badges grouped by the requested entity types. It invites a set of persons to an
 * entity with a message and the component types to check. It rejects an invitation by entity id.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multiset;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInvitationBadge;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InvitationResultKey;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityInvitationWorkflowService {

    @Nonnull
    ImmutableMap<EntityId, EntityMemberInternalInvitation> getInvitationsForUser(AuthorizationCheckContextWithUserId ctx);

    /**
     * The result is a multiset, so one result key may be counted several times across the invited
     * persons.
     */
    @Nonnull
    Multiset<InvitationResultKey> invitePersons(AuthorizationCheckContextWithUserId authContext, Set<PersonId> personIds,
            EntityId entityId, String message, Set<? extends ComponentType> componentsToInvitationCheck);

    /**
     * Overload restricted to the requested entity types; its results are grouped as badges by
     * type.
     */
    @Nonnull
    ImmutableListMultimap<EntityType, EntityInvitationBadge> getInvitationsForUser(
            ImmutableSet<EntityType> entityTypesRequestedByUser, AuthorizationCheckContextWithUserId ctx);

    void rejectInvitation(EntityId entityId, AuthorizationCheckContextWithUserId ctx);

}
