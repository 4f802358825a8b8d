/*
 * Holds one migrated channel, with its permissions and subscriptions, and turns it into the JSON
 * string that becomes the Kafka record value. The constructor keeps the given lists as they are
 * passed in, and toTopicJson serializes each nested entry through that entry's own toJson.
 */
package de.braretix.onx.news.migration.channel;

import de.braretix.onx.container.shared.model.TenantId;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({ "CyclomaticComplexity"})
public class ChannelKafkaDto {
    private final String _id;
    private final String _entityId;
    private final TenantId _tenantId;
    private final String _title;
    private final Instant _createDate;
    private final Instant _modifyDate;
    private final List<ChannelPermissionKafkaDto> _permissions;
    private final List<ChannelSubscriptionKafkaDto> _subscriptions;

    public ChannelKafkaDto(final String id, final String entityId,
        final TenantId tenantId,
        final String title,
        final Instant createDate,
        final Instant modifyDate,
        final List<ChannelPermissionKafkaDto> permissions,
        final List<ChannelSubscriptionKafkaDto> subscriptions) {

        _id = id;
        _entityId = entityId;
        _tenantId = tenantId;
        _title = title;
        _createDate = createDate;
        _modifyDate = modifyDate;
        _permissions = permissions;
        _subscriptions = subscriptions;
    }

    public String getId() {
        return _id;
    }

    // Both dates are written as whole epoch seconds, so any fraction of a second is dropped; for
    // example, 12:00:00.750 is written as the second for 12:00:00. Both dates and both lists must
    // be non-null, otherwise this throws a NullPointerException.
    public String toTopicJson() {

        return new JSONObject()
            .put("id", _id)
            .put("entityId", _entityId)
            .put("tenantId", _tenantId)
            .put("title", _title)
            .put("createDate", _createDate.getEpochSecond())
            .put("modifyDate", _modifyDate.getEpochSecond())
            .put("permissions", new JSONArray(_permissions.stream()
                .map(ChannelPermissionKafkaDto::toJson).collect(Collectors.toList())))
            .put("subscriptions", new JSONArray(_subscriptions.stream()
                .map(ChannelSubscriptionKafkaDto::toJson).collect(Collectors.toList())))
            .toString();
    }
}
