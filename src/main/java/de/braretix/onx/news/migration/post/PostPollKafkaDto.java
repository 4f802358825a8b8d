/*
 * Describes a poll attached to a migrated post: its id, its question, whether several answers may
 * be chosen, and the answer DTOs. toJson nests each answer's JSON, which in turn nests its votes,
 * so the whole poll tree becomes one object. Unlike the answer and vote DTOs, this class creates
 * no id of its own; the caller supplies it.
 */
package de.braretix.onx.news.migration.post;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONArray;
import org.json.JSONObject;

@ParametersAreNonnullByDefault
public class PostPollKafkaDto {
    private final String _id;
    private final String _question;
    private final boolean _allowMultipleAnswers;
    private final Set<PostPollAnswerKafkaDto> _answers;

    @JsonCreator
    public PostPollKafkaDto(
        @JsonProperty("id") String id,
        @JsonProperty("question") String question,
        @JsonProperty("allowMultipleAnswers") boolean allowMultipleAnswers,
        @JsonProperty("answers") Set<PostPollAnswerKafkaDto> answers
    ) {
        _id = id;
        _question = question;
        _allowMultipleAnswers = allowMultipleAnswers;
        _answers = answers;
    }

    /**
     * The answers array follows the set's iteration order, not the answer position. Position is
     * carried inside each answer object instead.
     */
    public JSONObject toJson() {
        return new JSONObject()
            .put("id", _id)
            .put("question", _question)
            .put("allowMultipleAnswers", _allowMultipleAnswers)
            .put("answers", new JSONArray(_answers.stream()
                .map(PostPollAnswerKafkaDto::toJson)
                .collect(Collectors.toList()))
            );
    }

    public String getQuestion() {
        return _question;
    }

    public boolean isAllowMultipleAnswers() {
        return _allowMultipleAnswers;
    }

    public Set<PostPollAnswerKafkaDto> getAnswers() {
        return _answers;
    }
}
