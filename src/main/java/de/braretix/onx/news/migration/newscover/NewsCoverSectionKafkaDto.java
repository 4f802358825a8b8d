/*
 * Describes one news cover section, with its title, position, pinned-only flag and channel links.
 * It renders itself as one entry of the cover's sections array and nests each channel's own JSON
 * inside it.
 */
package de.braretix.onx.news.migration.newscover;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCoverSectionKafkaDto {

  private final String _id;
  private final String _title;
  /**
   * The migration service fills this from the old section's order value.
   */
  private final int _position;
  private final boolean _pinnedOnly;
  private final Set<NewsCoverSectionChannelKafkaDto> _channels;

  @JsonCreator
  public NewsCoverSectionKafkaDto(
      @JsonProperty("id") String id,
      @JsonProperty("title") String title,
      @JsonProperty("position") int position,
      @JsonProperty("pinnedOnly") boolean pinnedOnly,
      @JsonProperty("channels") Set<NewsCoverSectionChannelKafkaDto> channels) {
    _id = id;
    _title = title;
    _position = position;
    _pinnedOnly = pinnedOnly;
    _channels = channels;
  }

  /**
   * The channel array order is the set's iteration order, and a null channels set throws when it
   * is streamed.
   */
  public JSONObject toJson() {
    return new JSONObject()
        .put("id", _id)
        .put("title", _title)
        .put("position", _position)
        .put("pinnedOnly", _pinnedOnly)
        .put(
            "channels",
            new JSONArray(
                _channels.stream()
                    .map(NewsCoverSectionChannelKafkaDto::toJson)
                    .collect(Collectors.toList())));
  }
}
