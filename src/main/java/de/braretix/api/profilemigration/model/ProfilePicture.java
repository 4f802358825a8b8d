/*
 * Image given as a MIME type plus a data string; its toString hides the data so image content
 * never reaches logs.
 */
package de.braretix.api.profilemigration.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ProfilePicture(@JsonProperty("mimeType") String mimeType,
                             @JsonProperty("data") String data) {

  @Override
  public String toString() {
    return "ProfilePicture{" +
        "mimeType=" + mimeType +
        ", data=***}";
  }
}
