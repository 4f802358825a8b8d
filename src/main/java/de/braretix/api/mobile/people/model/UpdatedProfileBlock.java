/*
 * Middle level of a profile update: a numeric id and the attributes inside that block, built from
 * JSON through the annotated constructor.
 */
package de.braretix.api.mobile.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

public class UpdatedProfileBlock {
  
  /**
   * Being a primitive, an id missing from the JSON arrives as 0 and is not rejected here.
   */
  private final int _id;
  private final ImmutableList<UpdatedProfileAttribute> _attributes;

  @JsonCreator
  public UpdatedProfileBlock(
      @JsonProperty("id") final int id,
      @JsonProperty("attributes") final ImmutableList<UpdatedProfileAttribute> attributes) {
    _id = id;
    // Unlike the id, the attributes list is required, and a missing or null list fails
    // construction.
    _attributes = Objects.requireNonNull(attributes);
  }

  public int getId() {
    return _id;
  }

  public ImmutableList<UpdatedProfileAttribute> getAttributes() {
    return _attributes;
  }

}
