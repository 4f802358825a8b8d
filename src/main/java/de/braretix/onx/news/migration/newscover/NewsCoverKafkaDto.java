/*
 * Holds one tenant's news cover settings and turns them into the JSON string sent on the migration
 * topic. The Jackson-annotated constructor stores the values as given. toTopicJson writes the
 * scalar fields, then asks each section for its own JSON and gathers those objects into a sections
 * array.
 */
package de.braretix.onx.news.migration.newscover;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCoverKafkaDto {
  private final String _tenantId;
  private final boolean _openOnStart;
  private final int _cycleDelay;
  private final Set<NewsCoverSectionKafkaDto> _sections;

  @JsonCreator
  public NewsCoverKafkaDto(
      @JsonProperty("tenantId") String tenantId,
      @JsonProperty("openOnStart") boolean openOnStart,
      @JsonProperty("cycleDelay") int cycleDelay,
      @JsonProperty("sections") Set<NewsCoverSectionKafkaDto> sections) {
    _tenantId = tenantId;
    _openOnStart = openOnStart;
    _cycleDelay = cycleDelay;
    _sections = sections;
  }

  public String getTenantId() {
    return _tenantId;
  }

  /**
   * The array order follows the set's iteration order, not section position, and a null sections
   * set throws here.
   */
  public String toTopicJson() {
    return new JSONObject()
        .put("tenantId", _tenantId)
        .put("openOnStart", _openOnStart)
        .put("cycleDelay", _cycleDelay)
        .put(
            "sections",
            new JSONArray(
                _sections.stream()
                    .map(NewsCoverSectionKafkaDto::toJson)
                    .collect(Collectors.toList())))
        .toString();
  }
}
