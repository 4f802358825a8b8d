/*
 * Root of the JSON body for a profile update. It holds optional name and title details and a list
 * of sections, and each section nests blocks, which nest key-to-values attributes. Jackson builds
 * it through the annotated constructor.
 */
package de.braretix.api.mobile.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import org.jspecify.annotations.Nullable;

public class UpdatedProfile {

  /**
   * Stays null when the request omits profileDetails, so readers must check for null before use.
   */
  private final @Nullable UpdatedProfileDetails _profileDetails;
  private final ImmutableList<UpdatedProfileSection> _profileSections;

  @JsonCreator
  public UpdatedProfile(
      @JsonProperty("profileDetails") final @Nullable UpdatedProfileDetails profileDetails,
      @JsonProperty("profileSections")
          final @Nullable ImmutableList<UpdatedProfileSection> profileSections) {
    _profileDetails = profileDetails;
    // A missing or null sections list is replaced by an empty list, so getProfileSections never
    // returns null and callers can iterate over it directly.
    _profileSections = profileSections != null ? profileSections : ImmutableList.of();
  }

  public @Nullable UpdatedProfileDetails getProfileDetails() {
    return _profileDetails;
  }

  public ImmutableList<UpdatedProfileSection> getProfileSections() {
    return _profileSections;
  }
}
