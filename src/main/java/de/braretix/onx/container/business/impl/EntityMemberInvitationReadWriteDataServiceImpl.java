/*
 * Stores and reads internal entity-member invitations through an invitation DAO. An invitation is
 * keyed by entity and person. Persisting one first looks it up and then either updates or inserts,
 * so there is at most one write path per pair. The read methods pass their arguments straight to
 * the DAO.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityMemberInvitationReadWriteDataService;
import de.braretix.onx.container.integration.persistence.EntityMemberInvitationDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityMemberInvitationReadWriteDataServiceImpl implements EntityMemberInvitationReadWriteDataService {

    /**
     * Supplied once through the constructor and used by every method.
     */
    private final EntityMemberInvitationDAO _dao;

    @Autowired
    @ParametersAreNonnullByDefault
    public EntityMemberInvitationReadWriteDataServiceImpl(final EntityMemberInvitationDAO entityMemberInvitationDAO) {

        _dao = entityMemberInvitationDAO;
    }

    @Override
    public void persistInternalInvitation(final EntityId entityId, final PersonId personId, final PersonId inviterId,
            final String invitationMessage) {

        // Upsert step: a non-null lookup result means an invitation already exists for this entity
        // and person. In that case its inviter and message are overwritten; otherwise a new row is
        // inserted. The lookup and the write are two separate DAO calls.
        if (getInternalInvitationByMemberId(entityId, personId) != null) {
            _dao.updateInvitation(entityId, personId, inviterId, invitationMessage);
        } else {
            _dao.insertInvitation(entityId, personId, inviterId, invitationMessage);
        }
    }

    @Override
    public EntityMemberInternalInvitation getInternalInvitationByMemberId(final EntityId entityId, final PersonId personId) {
        // A null result is taken as no invitation by persistInternalInvitation.
        return _dao.getInvitationById(entityId, personId);
    }

    @Override
    public ImmutableList<EntityMemberInternalInvitation> getInvitationsForUser(final PersonId currentUserId,
            final ImmutableSet<EntityType> entityTypes) {
        // The DAO filters by the current user and the given entity types.
        return _dao.getInvitationsForUser(currentUserId, entityTypes);
    }

}
