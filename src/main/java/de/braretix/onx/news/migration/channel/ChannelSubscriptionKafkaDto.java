/*
 * One person's subscription entry for a channel record, serialized as JSON with its id, profile id
 * and two state flags.
 */
package de.braretix.onx.news.migration.channel;

import org.json.JSONObject;

public class ChannelSubscriptionKafkaDto {

    private final String _id;
    private final String _profileId;
    /**
     * ChannelMigrationService fills both flags from state comparisons, so neither flag is null
     * when built there.
     */
    private final Boolean _notificationsEnabled;
    private final Boolean _userHasUnsubscribed;

    public ChannelSubscriptionKafkaDto(final String id,
        final String profileId,
        final Boolean notificationsEnabled,
        final Boolean userHasUnsubscribed) {

        _id = id;
        _profileId = profileId;
        _notificationsEnabled = notificationsEnabled;
        _userHasUnsubscribed = userHasUnsubscribed;
    }

    public JSONObject toJson() {
        return new JSONObject()
            .put("id", _id)
            .put("profileId", _profileId)
            .put("notificationsEnabled", _notificationsEnabled)
            .put("userHasUnsubscribed", _userHasUnsubscribed);
    }
}
