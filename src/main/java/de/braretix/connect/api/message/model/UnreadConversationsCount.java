package de.braretix.connect.api.message.model;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The number of conversations with unread messages of a participant.
 */
@ParametersAreNonnullByDefault
public class UnreadConversationsCount {

    private final ProfileId _participantId;
    private final int _unreadCount;

    public UnreadConversationsCount(ProfileId participantId, int unreadCount) {
        _participantId = participantId;
        _unreadCount = unreadCount;
    }

    @Nonnull
    public ProfileId getParticipantId() {
        return _participantId;
    }

    public int getUnreadCount() {
        return _unreadCount;
    }

}
