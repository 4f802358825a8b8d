/*
 * Holds one poll vote as an id plus the voting profile id and renders both as a JSON object.
 */
package de.braretix.onx.news.migration.post;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONObject;

@ParametersAreNonnullByDefault
public class PostPollAnswerVoteKafkaDto {
    private final String _id;
    private final String _profileId;

    /**
     * Each call creates a new id, POLL_VOTE, followed by a random UUID, so the same voter migrated
     * twice gets two different vote ids.
     */
    public PostPollAnswerVoteKafkaDto(String profileId) {
        this("POLL_VOTE," + UUID.randomUUID(), profileId);
    }

    @JsonCreator
    @VisibleForTesting
    public PostPollAnswerVoteKafkaDto(
        @JsonProperty("id") String id,
        @JsonProperty("profileId") String profileId
    ) {
        _id = id;
        _profileId = profileId;
    }

    public JSONObject toJson() {
        return new JSONObject()
            .put("id", _id)
            .put("profileId", _profileId);
    }
}
