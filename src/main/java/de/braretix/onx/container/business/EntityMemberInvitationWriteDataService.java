package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Data service to handling {@link de.braretix.onx.container.shared.model.EntityMemberInternalInvitation}, which
 * are most likely provided to person, which are already known by the system.
 *
 */
@ParametersAreNonnullByDefault
public interface EntityMemberInvitationWriteDataService {

    /**
     * Under the class annotation every argument must be non-null, the message included.
     */
    void persistInternalInvitation(EntityId entityId, PersonId invitingUserId, PersonId invitedPersonId,
            String message);

}
