/*
 * Carries one migrated post, with its attachments, reactions, optional poll and comments, and
 * renders it as the JSON string sent on a migration topic. The Jackson-annotated constructor
 * stores every value as given. toTopicJson writes the scalars, turns each Instant into epoch
 * seconds and nests each child DTO's own toJson output in arrays. Getters expose most fields, but
 * the create date, modify date and pinnedAt have none.
 */
package de.braretix.onx.news.migration.post;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONArray;
import org.json.JSONObject;

@ParametersAreNonnullByDefault
public class PostKafkaDto {
  private final String _id;
  private final String _workstreamMessageId;
  private final String _authorId;
  private final String _channelId;
  /**
   * Written as epoch seconds, so any fraction of a second is lost.
   */
  private final Instant _createDate;
  private final Instant _modifyDate;
  private final String _title;
  private final String _text;
  private final String _jsonContent;
  @Nullable private final String _coverElementId;
  private final boolean _pinned;
  @Nullable private final Instant _pinnedAt;
  /**
   * publishDate is written whatever this flag says.
   */
  private final boolean _published;
  private final Instant _publishDate;
  /**
   * Each attachment carries its own position field, separate from this set's iteration order,
   * which becomes the JSON array order.
   */
  private final Set<PostAttachmentKafkaDto> _attachments;
  private final Set<PostReactionKafkaDto> _reactions;
  @Nullable private final PostPollKafkaDto _poll;
  private final Set<PostCommentKafkaDto> _comments;

  /**
   * jsonContent, coverElementId, pinnedAt and poll are marked not required and may be null. Every
   * other value must be present, because toTopicJson dereferences the dates and streams the sets.
   */
  @JsonCreator
  public PostKafkaDto(
      @JsonProperty("id") String id,
      @JsonProperty("workstreamMessageId") String workstreamMessageId,
      @JsonProperty("authorId") String authorId,
      @JsonProperty("channelId") String channelId,
      @JsonProperty("createDate") Instant createDate,
      @JsonProperty("modifyDate") Instant modifyDate,
      @JsonProperty("title") String title,
      @JsonProperty("text") String text,
      @Nullable @JsonProperty(value = "jsonContent", required = false) String jsonContent,
      @Nullable @JsonProperty(required = false, value = "coverElementId") String coverElementId,
      @JsonProperty("pinned") boolean pinned,
      @Nullable @JsonProperty(value = "pinnedAt", required = false) Instant pinnedAt,
      @JsonProperty("published") boolean published,
      @JsonProperty("publishDate") Instant publishDate,
      @JsonProperty("attachments") Set<PostAttachmentKafkaDto> attachments,
      @JsonProperty("reactions") Set<PostReactionKafkaDto> reactions,
      @JsonProperty(value = "poll", required = false) @Nullable PostPollKafkaDto poll,
      @JsonProperty("comments") Set<PostCommentKafkaDto> comments) {
    _id = id;
    _workstreamMessageId = workstreamMessageId;
    _authorId = authorId;
    _channelId = channelId;
    _createDate = createDate;
    _modifyDate = modifyDate;
    _title = title;
    _text = text;
    _jsonContent = jsonContent;
    _coverElementId = coverElementId;
    _pinned = pinned;
    _pinnedAt = pinnedAt;
    _published = published;
    _publishDate = publishDate;
    _attachments = attachments;
    _reactions = reactions;
    _poll = poll;
    _comments = comments;
  }

  public String getId() {
    return _id;
  }

  /**
   * Null optional values are removed by org.json rather than written as null, so consumers see
   * those keys missing. pinnedAt is sent whenever it is set, even if pinned is false.
   */
  public String toTopicJson() {
    return new JSONObject()
        .put("id", _id)
        .put("workstreamMessageId", _workstreamMessageId)
        .put("authorId", _authorId)
        .put("channelId", _channelId)
        .put("createDate", _createDate.getEpochSecond())
        .put("modifyDate", _modifyDate.getEpochSecond())
        .put("title", _title)
        .put("text", _text)
        .put("jsonContent", _jsonContent)
        .put("coverElementId", _coverElementId)
        .put("pinned", _pinned)
        .put("pinnedAt", _pinnedAt != null ? _pinnedAt.getEpochSecond() : null)
        .put("published", _published)
        .put("publishDate", _publishDate.getEpochSecond())
        .put(
            "attachments",
            new JSONArray(
                _attachments.stream().map(PostAttachmentKafkaDto::toJson).collect(Collectors.toList())))
        .put(
            "reactions",
            new JSONArray(
                _reactions.stream().map(PostReactionKafkaDto::toJson).collect(Collectors.toList())))
        .put("poll", _poll != null ? _poll.toJson() : null)
        .put(
            "comments",
            new JSONArray(
                _comments.stream().map(PostCommentKafkaDto::toJson).collect(Collectors.toList())))
        .toString();
  }

  public String getWorkstreamMessageId() {
    return _workstreamMessageId;
  }

  public String getAuthorId() {
    return _authorId;
  }

  public String getChannelId() {
    return _channelId;
  }

  public String getTitle() {
    return _title;
  }

  public String getText() {
    return _text;
  }

  @Nullable
  public String getCoverElementId() {
    return _coverElementId;
  }

  public boolean isPinned() {
    return _pinned;
  }

  public boolean isPublished() {
    return _published;
  }

  public Instant getPublishedDate() {
    return _publishDate;
  }

  /**
   * Returns the stored set itself, the same one that was passed to the constructor.
   */
  public Set<PostAttachmentKafkaDto> getAttachments() {
    return _attachments;
  }

  public Set<PostReactionKafkaDto> getReactions() {
    return _reactions;
  }

  @Nullable
  public PostPollKafkaDto getPoll() {
    return _poll;
  }

  public Set<PostCommentKafkaDto> getComments() {
    return _comments;
  }

  @Nullable
  public String getJsonContent() {
    return _jsonContent;
  }
}
