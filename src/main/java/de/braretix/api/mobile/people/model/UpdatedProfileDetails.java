/*
 * Optional name and title values in a profile update, built from JSON through the annotated
 * constructor. All four fields may be null, and the constructor stores them unchanged without
 * trimming or validating them.
 */
package de.braretix.api.mobile.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jspecify.annotations.Nullable;

public class UpdatedProfileDetails {
    /**
     * Each field is null both when its property is omitted and when it is sent as null, so this
     * object alone cannot tell those two cases apart.
     */
    private final @Nullable String _firstName;
    private final @Nullable String _lastName;
    private final @Nullable String _title;
    private final @Nullable String _additionalTitle;

    @JsonCreator
    public UpdatedProfileDetails(
        @JsonProperty("firstName") final @Nullable String firstName,
        @JsonProperty("lastName") final @Nullable String lastName,
        @JsonProperty("title") final @Nullable String title,
        @JsonProperty("additionalTitle") final @Nullable String additionalTitle) {
        // No checks are made here, so empty or blank strings pass through as given.
        _firstName = firstName;
        _lastName = lastName;
        _title = title;
        _additionalTitle = additionalTitle;
    }


    public @Nullable String getFirstName() {
        return _firstName;
    }

    public @Nullable String getLastName() {
        return _lastName;
    }

    public @Nullable String getTitle() {
        return _title;
    }

    public @Nullable String getAdditionalTitle() {
        return _additionalTitle;
    }
}
