/*
 * Links one prefixed section id to a migrated channel id and renders that pair as a JSON object
 * nested inside a section's channels array.
 */
package de.braretix.onx.news.migration.newscover;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.NewsChannelId;

import org.json.JSONObject;

public class NewsCoverSectionChannelKafkaDto {

  private final String _sectionId;
  private final NewsChannelId _channelId;

  @JsonCreator
  public NewsCoverSectionChannelKafkaDto(
      @JsonProperty("sectionId") String sectionId,
      @JsonProperty("channelId") NewsChannelId channelId) {
    _channelId = channelId;
    _sectionId = sectionId;
  }

  public String getSectionId() {
    return _sectionId;
  }

  public NewsChannelId getChannelId() {
    return _channelId;
  }

  public JSONObject toJson() {
    // org.json drops any key whose value is null, so a null channel id leaves only sectionId in
    // the object.
    return new JSONObject().put("sectionId", _sectionId).put("channelId", _channelId);
  }
}
