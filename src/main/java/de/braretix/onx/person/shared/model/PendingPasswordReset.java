/*
 * Immutable holder of a person id and an expiry time for a password reset: the same as a reset
 * request, but without the reset path. Both values also go to the superclass constructor. toString
 * prints the expiry first, then the person id.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import java.time.LocalDateTime;

public class PendingPasswordReset extends AbstractImmutableEqualsObject {

    private final PersonId _personId;
    private final LocalDateTime _expirationDate;

    public PendingPasswordReset(final PersonId personId, final LocalDateTime expirationDate) {
        super(personId, expirationDate);
        _personId = personId;
        _expirationDate = expirationDate;
    }

    /**
     * The getter name differs from the field name; it returns the expiration date passed to the
     * constructor.
     */
    public LocalDateTime getRequestExpiryTime() {
        return _expirationDate;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public String toString() {
        final ToStringHelper stringHelper = MoreObjects.toStringHelper(this);
        stringHelper.add("expirationDate", _expirationDate);
        stringHelper.add("personId", _personId);
        return stringHelper.toString();
    }

}
