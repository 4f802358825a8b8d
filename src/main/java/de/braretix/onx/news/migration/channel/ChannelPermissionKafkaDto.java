/*
 * A single grant of one role to one grantee id, written as a JSON object inside a channel record.
 */
package de.braretix.onx.news.migration.channel;

import java.util.UUID;

import org.json.JSONObject;

public class ChannelPermissionKafkaDto {

    protected final String _granteeId;
    protected final String _role;
    /**
     * Assigned at construction with a random UUID, so identical grants still carry different ids.
     */
    private final String _id = "PERMISSION," + UUID.randomUUID();

    public ChannelPermissionKafkaDto(final String granteeId,
        final String role) {

        _granteeId = granteeId;
        _role = role;
    }

    public JSONObject toJson() {
        return new JSONObject()
            .put("id", _id)
            .put("granteeId", _granteeId)
            .put("role", _role);
    }
}
