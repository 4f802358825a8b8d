/*
 * One block of a profile section, identified by a numeric id and holding the attribute changes for
 * that block.
 */
package de.braretix.mobile.api.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

public class UpdatedProfileBlock {

    private final int _id;
    private final ImmutableList<UpdatedProfileAttribute> _attributes;

    @JsonCreator
    public UpdatedProfileBlock(@JsonProperty("id") final int id,
            @JsonProperty("attributes") final ImmutableList<UpdatedProfileAttribute> attributes) {
        _id = id;
        // attributes may be an empty list but not null or missing; otherwise construction fails
        // with NullPointerException.
        _attributes = Objects.requireNonNull(attributes);
    }

    public int getId() {
        return _id;
    }

    public ImmutableList<UpdatedProfileAttribute> getAttributes() {
        return _attributes;
    }

}
