/*
 * Represents one like: the item that was liked, the liking profile, and an id of its own. The
 * short constructor generates REACTION, followed by a random UUID, while the JSON creator keeps an
 * id it is given.
 */
package de.braretix.onx.news.migration.post;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONObject;

@ParametersAreNonnullByDefault
public class PostReactionKafkaDto {
    private final String _id;
    private final String _itemId;
    private final String _profileId;

    /**
     * itemId is either a generated post id or a comment DTO's id. As collectReactions builds it,
     * profileId already carries the PROFILE, prefix.
     */
    public PostReactionKafkaDto(String itemId, String profileId) {
        this("REACTION," + UUID.randomUUID(), itemId, profileId);
    }

    @JsonCreator
    @VisibleForTesting
    public PostReactionKafkaDto(
        @JsonProperty("id") String id,
        @JsonProperty("itemId") String itemId,
        @JsonProperty("profileId") String profileId
    ) {
        _id = id;
        _itemId = itemId;
        _profileId = profileId;
    }

    public JSONObject toJson() {
        return new JSONObject()
            .put("id", _id)
            .put("itemId", _itemId)
            .put("profileId", _profileId);
    }

    public String getId() {
        return _id;
    }

    public String getItemId() {
        return _itemId;
    }

    public String getProfileId() {
        return _profileId;
    }
}
