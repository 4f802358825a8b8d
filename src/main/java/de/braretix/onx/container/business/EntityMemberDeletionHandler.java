package de.braretix.onx.container.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * {@link DeletionHandler} around the entities and its members. If a person is deleted all memberships and related
 * artifacts like invitations, join requests are removed.
 *
 *
 */
public interface EntityMemberDeletionHandler extends DeletionHandler {
    // tag interface
}
