/*
 * Read-only teaser that exposes one secretProfile string in place of a person's names. That string
 * serves as full name, short name and last name, the first name is empty, and logo and language
 * are null. It is never visible and never has a pending invitation. Only the id and the deleted,
 * active and blocked flags come from the constructor.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

import de.braretix.onx.common.shared.model.PersonId;

import org.jspecify.annotations.Nullable;

public class PersonPlaceholderTeaserModel implements PersonTeaserModel {

    private static final long serialVersionUID = 3L;
    private final PersonId _personId;
    private final String _secretProfile;
    private final boolean _deleted;
    private final boolean _active;
    private final boolean _blocked;

    /**
     * Values are stored without null checks; a null secretProfile would be returned by three
     * different getters.
     */
    public PersonPlaceholderTeaserModel(final PersonId personId,
                                        final String secretProfile, final boolean deleted,
                                        final boolean active, final boolean blocked) {
        _personId = personId;
        _secretProfile = secretProfile;
        _deleted = deleted;
        _active = active;
        _blocked = blocked;
    }

    @Override
    public @Nullable String getLogo() {
        // Callers must handle null here, as the @Nullable annotation marks; the full teaser model
        // returns whatever was set instead.
        return null;
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    @Override
    public @Nullable String getLanguageId() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * Delegates to getPersonId, so getId and getPersonId always return the same value.
     */
    @Override
    public PersonId getId() {
        return getPersonId();
    }

    @Override
    public String getFullName() {
        return _secretProfile;
    }

    @Override
    public String getShortName() {
        return _secretProfile;
    }

    @Override
    public String getFirstname() {
        // An empty string rather than null, so callers that join first and last name get just the
        // profile string plus whatever separator they add.
        return "";
    }

    @Override
    public String getLastname() {
        return _secretProfile;
    }

    @Override
    public boolean isBlocked() {
        return _blocked;
    }

    @Override
    public boolean isDeleted() {
        return _deleted;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    /**
     * Unlike the getters, which hide details, toString exposes every field, including the secret
     * profile text.
     */
    @Override
    public String toString() {
        final ToStringHelper stringHelper = MoreObjects.toStringHelper(this);
        stringHelper.add("personId", _personId);
        stringHelper.add("secretProfile", _secretProfile);
        stringHelper.add("deleted", _deleted);
        stringHelper.add("active", _active);
        stringHelper.add("blocked", _blocked);
        return stringHelper.toString();
    }

    @Override
    public boolean isInvitationPending() {
        return false;
    }

}
