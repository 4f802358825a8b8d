/*
 * Interface for building push notifications that tell a set of persons about a change to one
 * conversation.
 */
package de.braretix.onx.message.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.push.model.PushNotifications;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Factory for creating of conversation update push notifications.
 *
 */
@ParametersAreNonnullByDefault
public interface ChatUpdatePushFactory {

    /**
     * The recipients come as a Set, so each person id appears at most once.
     */
    @Nonnull
    PushNotifications createPushNotifications(ConversationId conversationId, Set<PersonId> personIds);

}
