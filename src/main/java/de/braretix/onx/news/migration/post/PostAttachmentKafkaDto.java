/*
 * Immutable description of one post attachment, turned into a JSON object for the attachments
 * array of a post message; the getters expose the same values.
 */
package de.braretix.onx.news.migration.post;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONObject;

@ParametersAreNonnullByDefault
public class PostAttachmentKafkaDto {
  private final String _id;
  private final int _position;
  private final String _mimeType;
  private final String _name;
  private final long _fileSize;

  @JsonCreator
  public PostAttachmentKafkaDto(
      @JsonProperty("id") String id,
      @JsonProperty("position") int position,
      @JsonProperty("mimeType") String mimeType,
      @JsonProperty("name") String name,
      @JsonProperty("fileSize") long fileSize) {
    _id = id;
    _position = position;
    _mimeType = mimeType;
    _name = name;
    _fileSize = fileSize;
  }

  public int getPosition() {
    return _position;
  }

  public String getId() {
    return _id;
  }

  public String getName() {
    return _name;
  }

  public long getFileSize() {
    return _fileSize;
  }

  public String getMimeType() {
    return _mimeType;
  }

  /**
   * The keys match the constructor's property names, so Jackson can read this JSON back into the
   * class. A null mimeType or name drops that key, since org.json removes null values.
   */
  public JSONObject toJson() {
    return new JSONObject()
        .put("id", _id)
        .put("position", _position)
        .put("mimeType", _mimeType)
        .put("name", _name)
        .put("fileSize", _fileSize);
  }
}
