/*
 * Holds one migrated comment of a post and renders it as a JSON object for the post's comments
 * array. One constructor creates a new random id, while the Jackson constructor takes the id from
 * its input. toJson writes timestamps as epoch seconds.
 */
package de.braretix.onx.news.migration.post;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.comments.shared.model.CommentId;

import java.time.Instant;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONObject;

@ParametersAreNonnullByDefault
public class PostCommentKafkaDto {

  private final String _id;
  private final String _authorId;
  private final String _jsonContent;
  private final String _text;
  /**
   * Kept for getCommentId but never written by toJson.
   */
  private final CommentId _commentId;
  private final Instant _postedAt;
  @Nullable private final Instant _editedAt;
  @Nullable private final String _editorId;

  /**
   * Every call makes a fresh id from a random UUID, so building the same comment twice gives two
   * different ids.
   */
  public PostCommentKafkaDto(
      String authorId,
      String jsonContent,
      String text,
      CommentId commentId,
      Instant postedAt,
      @Nullable Instant editedAt,
      @Nullable String editorId) {
    _id = "COMMENT," + UUID.randomUUID();
    _authorId = authorId;
    _jsonContent = jsonContent;
    _text = text;
    _commentId = commentId;
    _postedAt = postedAt;
    _editedAt = editedAt;
    _editorId = editorId;
  }

  /**
   * Keeps the given id, so reading JSON back reproduces it. commentId is absent from toJson
   * output, so JSON produced here would deserialize with a null commentId.
   */
  @JsonCreator
  @VisibleForTesting
  public PostCommentKafkaDto(
      @JsonProperty("id") String id,
      @JsonProperty("authorId") String authorId,
      @JsonProperty("jsonContent") String jsonContent,
      @JsonProperty("text") String text,
      @JsonProperty("commentId") CommentId commentId,
      @JsonProperty("postedAt") Instant postedAt,
      @JsonProperty("editedAt") @Nullable Instant editedAt,
      @JsonProperty("editorId") @Nullable String editorId) {
    _id = id;
    _authorId = authorId;
    _jsonContent = jsonContent;
    _text = text;
    _commentId = commentId;
    _postedAt = postedAt;
    _editedAt = editedAt;
    _editorId = editorId;
  }

  /**
   * getEpochSecond drops the fraction, so an instant 1.9 seconds past the epoch becomes 1. A null
   * editedAt or editorId makes org.json drop that key rather than write null.
   */
  public JSONObject toJson() {
    return new JSONObject()
        .put("id", _id)
        .put("authorId", _authorId)
        .put("jsonContent", _jsonContent)
        .put("text", _text)
        .put("postedAt", _postedAt.getEpochSecond())
        .put("editedAt", _editedAt != null ? _editedAt.getEpochSecond() : null)
        .put("editorId", _editorId);
  }

  public String getId() {
    return _id;
  }

  public CommentId getCommentId() {
    return _commentId;
  }

  public String getAuthorId() {
    return _authorId;
  }

  public String getText() {
    return _text;
  }

  public String getJsonContent() {
    return _jsonContent;
  }
}
