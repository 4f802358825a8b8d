/*
 * Immutable request body carrying a new email address and a password, which Jackson fills through
 * the annotated constructor.
 */
package de.braretix.api.connect.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EmailUpdate extends PasswordProtected {

    private final String _email;

    public EmailUpdate(
            @JsonProperty("email") final String email,
            @JsonProperty("password") final String password) {
        // The password is stored and exposed by the base class.
        super(password);
        _email = email;
    }


    public String getEmail() {
        return _email;
    }

}
