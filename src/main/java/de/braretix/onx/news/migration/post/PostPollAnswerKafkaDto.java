/*
 * Carries one poll answer for the migration message: its text, its position and the voters as vote
 * DTOs. The short constructor assigns a random id with the POLL_ANSWER, prefix, while the JSON
 * creator keeps an id it is given.
 */
package de.braretix.onx.news.migration.post;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONArray;
import org.json.JSONObject;

@ParametersAreNonnullByDefault
public class PostPollAnswerKafkaDto {
    private final String _id;
    private final String _text;
    private final int _position;
    private final Set<PostPollAnswerVoteKafkaDto> _votes;

    public PostPollAnswerKafkaDto(String text, int position, Set<PostPollAnswerVoteKafkaDto> votes) {
        this("POLL_ANSWER," + UUID.randomUUID(), text, position, votes);
    }

    @JsonCreator
    @VisibleForTesting
    public PostPollAnswerKafkaDto(
        @JsonProperty("id") String id,
        @JsonProperty("text") String text,
        @JsonProperty("position") int position,
        @JsonProperty("votes") Set<PostPollAnswerVoteKafkaDto> votes
    ) {
        _id = id;
        _text = text;
        _position = position;
        _votes = votes;
    }

    /**
     * Each vote's JSON is nested in an array whose order follows the set's iteration. The votes
     * set must not be null; an empty set gives an empty array.
     */
    public JSONObject toJson() {
        return new JSONObject()
            .put("id", _id)
            .put("text", _text)
            .put("position", _position)
            .put("votes", new JSONArray(_votes.stream()
                .map(PostPollAnswerVoteKafkaDto::toJson)
                .collect(Collectors.toList()))
            );
    }
}
