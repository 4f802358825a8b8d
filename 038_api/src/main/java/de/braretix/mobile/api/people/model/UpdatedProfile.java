/*
 * Request body for a profile update, built by Jackson through the annotated constructor from the
 * JSON fields profileDetails and profileSections.
 */
package de.braretix.mobile.api.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import org.jspecify.annotations.Nullable;

/**
 * Contains all changed information to update a {@link ProfileDetails}.
 * 
 *
 */
public class UpdatedProfile {

    private final @Nullable UpdatedProfileDetails _profileDetails;
    private final ImmutableList<UpdatedProfileSection> _profileSections;

    @JsonCreator
    public UpdatedProfile(@JsonProperty("profileDetails") @Nullable final UpdatedProfileDetails profileDetails,
            @JsonProperty("profileSections") @Nullable final ImmutableList<UpdatedProfileSection> profileSections) {
        _profileDetails = profileDetails;
        // A missing or null profileSections field becomes an empty list, so readers of
        // getProfileSections never get null. profileDetails, by contrast, stays null when absent.
        _profileSections = profileSections != null ? profileSections : ImmutableList.of();
    }

    public @Nullable UpdatedProfileDetails getProfileDetails() {
        return _profileDetails;
    }

    public ImmutableList<UpdatedProfileSection> getProfileSections() {
        return _profileSections;
    }

}
