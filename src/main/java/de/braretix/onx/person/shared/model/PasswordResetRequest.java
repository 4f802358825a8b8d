/*
 * Immutable value object that pairs a reset path with the person it belongs to and the time the
 * request expires. The constructor hands all three values to the superclass and also keeps them in
 * its own fields for the getters. toString deliberately leaves the reset path out and prints only
 * the person and the expiry.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import java.time.LocalDateTime;

/**
 * Holds data relevant for a password reset request.
 */
public class PasswordResetRequest extends AbstractImmutableEqualsObject {

    private final String _resetPath;
    private final PersonId _personId;
    private final LocalDateTime _expirationDate;

    public PasswordResetRequest(final String resetPath, final PersonId personId, final LocalDateTime expirationDate) {
        // The same three values are passed up before being stored here; a value added later would
        // need to go in both places.
        super(resetPath, personId, expirationDate);
        _resetPath = resetPath;
        _personId = personId;
        _expirationDate = expirationDate;
    }

    /**
     * details of the path used for the reset request
     */
    public String getResetPath() {
        return _resetPath;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    /**
     * The getter name differs from the field name; it returns the expiration date given to the
     * constructor, unchanged.
     */
    public LocalDateTime getRequestExpiryTime() {
        return _expirationDate;
    }

    @Override
    public String toString() {
        // The reset path is not added, so it never appears in the string output; only the person
        // id and the expiry do.
        final ToStringHelper stringHelper = MoreObjects.toStringHelper(this);
        stringHelper.add("personId", _personId);
        stringHelper.add("expirationDate", _expirationDate);
        return stringHelper.toString();
    }

}
