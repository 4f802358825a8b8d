package de.braretix.connect.api.update.model;

import javax.annotation.concurrent.Immutable;

@Immutable
public class UpdateInfo {

    private final int _unreadConversations;
    private final int _nextUpdateIn;

    public UpdateInfo(final int unreadConversations,
                      final int nextUpdateIn) {
        _unreadConversations = unreadConversations;
        _nextUpdateIn = nextUpdateIn;
    }

    /**
     * @return milliseconds, at which the request should be repeated
     */
    public int getNextUpdateIn() {
        return _nextUpdateIn;
    }

    public int getUnreadConversations() {
        return _unreadConversations;
    }
}
