package de.braretix.onx.message.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Handler for deleting persons.
 *
 */
public interface ConversationParticipantDeletionHandler extends DeletionHandler {

}
