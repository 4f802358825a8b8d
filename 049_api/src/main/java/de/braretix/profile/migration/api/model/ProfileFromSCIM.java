/*
 * Holds the user data a SCIM request sends, namely first name, last name, email and active flag,
 * as an immutable object that Jackson builds through the annotated constructor. The controller
 * takes it as the POST and PUT body and copies these four fields onto a person, and ProfileForSCIM
 * extends it for replies.
 */
package de.braretix.profile.migration.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * POJO model of a user as received via SCIM.
 */
@ParametersAreNonnullByDefault
public class ProfileFromSCIM {

    @Nonnull
    private final String _firstName;

    @Nonnull
    private final String _lastName;

    @Nonnull
    private final String _email;

    private final boolean _active;


    /**
     * Jackson binds the JSON keys named in JsonProperty to these parameters. With Jackson's
     * default settings, a missing active key becomes false.
     */
    @JsonCreator
    public ProfileFromSCIM(@JsonProperty("firstName") String firstName,
                           @JsonProperty("lastName") String lastName,
                           @JsonProperty("email") String email,
                           @JsonProperty("active") boolean active) {
        _firstName = firstName;
        _lastName = lastName;
        _email = email;
        _active = active;
    }

    @Nonnull
    public String getFirstName() {
        return _firstName;
    }

    @Nonnull
    public String getLastName() {
        return _lastName;
    }

    @Nonnull
    public String getEmail() {
        return _email;
    }

    public boolean isActive() {
        return _active;
    }

}
