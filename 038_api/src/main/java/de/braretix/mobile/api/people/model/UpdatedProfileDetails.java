/*
 * Base-data part of a profile update: first name, last name, title and additional title. Jackson
 * reads each one from the JSON field of the same name through the annotated constructor. Every
 * field is nullable and unchecked here, so a field omitted from the JSON and one sent as null both
 * arrive as null, and this class cannot tell them apart.
 */
package de.braretix.mobile.api.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jspecify.annotations.Nullable;

/**
 * Contains the updated details of a {@link ProfileDetails} object.
 * 
 *
 */
public class UpdatedProfileDetails {

    private final @Nullable String _firstName;
    private final @Nullable String _lastName;
    private final @Nullable String _title;
    private final @Nullable String _additionalTitle;

    @JsonCreator
    public UpdatedProfileDetails(@JsonProperty("firstName") @Nullable final String firstName,
            @JsonProperty("lastName") @Nullable final String lastName,
            @JsonProperty("title") @Nullable final String title,
            @JsonProperty("additionalTitle") @Nullable final String additionalTitle) {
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
