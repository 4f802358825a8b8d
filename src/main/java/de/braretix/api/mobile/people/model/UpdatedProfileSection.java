/*
 * Top level of the sectioned part of a profile update: a string key and its blocks. It is built
 * from JSON through the annotated constructor, and each block in turn holds attributes.
 */
package de.braretix.api.mobile.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

public class UpdatedProfileSection {

  private final String _key;
  private final ImmutableList<UpdatedProfileBlock> _blocks;

  @JsonCreator
  public UpdatedProfileSection(
      @JsonProperty("key") final String key,
      @JsonProperty("blocks") final ImmutableList<UpdatedProfileBlock> blocks) {
    // A missing or null key or blocks list fails construction with NullPointerException, so both
    // getters return non-null values.
    _key = Objects.requireNonNull(key);
    _blocks = Objects.requireNonNull(blocks);
  }

  public String getKey() {
    return _key;
  }

  public ImmutableList<UpdatedProfileBlock> getBlocks() {
    return _blocks;
  }
}
