package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A person, for example the sender of a contact request, with the message that came along.
 */
public class PersonIdWithMessage implements Identifiable<PersonId>, Serializable {

    private static final long serialVersionUID = 1L;

    private PersonId _id;

    private String _message;

    /**
     * For the persistence layer, which fills the fields through the setters.
     */
    @Deprecated
    public PersonIdWithMessage() {
    }

    public PersonIdWithMessage(final PersonId id, @Nullable final String message) {
        _id = id;
        _message = message;
    }

    @Override
    public PersonId getId() {
        return _id;
    }

    public void setId(final PersonId id) {
        _id = id;
    }

    @CheckForNull
    public String getMessage() {
        return _message;
    }

    public void setMessage(@Nullable final String message) {
        _message = message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("message", _message).toString();
    }
}
