/*
 * Picture change read from JSON: a delete flag and an optional new picture.
 */
package de.braretix.api.profilemigration.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jspecify.annotations.Nullable;

public record ProfilePictureUpdate(@JsonProperty("delete") boolean delete,
                                   @JsonProperty("picture") @Nullable ProfilePicture picture) {

}
