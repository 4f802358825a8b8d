/*
 * Mutable teaser for a person with full details, filled field by field through setters and read
 * through the PersonTeaserModel getters. Nothing is validated: each setter stores its argument as
 * given, and unset fields stay null or false. It always reports itself as visible, and its string
 * form is just the full name.
 */
package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

public class  PersonFullTeaserModel implements PersonTeaserModel {

    private static final long serialVersionUID = 3L;
    private PersonId _id;
    private String _fullName;
    private String _shortName;
    private String _firstname;
    private String _lastname;
    private String _logo;
    private boolean _active;
    private String _languageId;
    private boolean _blocked;
    /**
     * The explicit false matches the default boolean value, so a new object is not deleted until
     * setDeleted(true) is called.
     */
    private boolean _deleted = false;

    private boolean _invitationPending;

    @Override
    public String toString() {
        // Returns only the full name, so it is null until setFullName has been called.
        return _fullName;
    }

    @Override
    public PersonId getId() {
        return _id;
    }

    public void setId(final PersonId id) {
        _id = id;
    }

    @Override
    public String getLogo() {
        return _logo;
    }

    public void setLogo(final String logo) {
        _logo = logo;
    }

    @Override
    public String getFullName() {
        return _fullName;
    }

    public void setFullName(final String fullName) {
        _fullName = fullName;
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    public void setActive(final boolean active) {
        _active = active;
    }

    @Override
    public String getLanguageId() {
        return _languageId;
    }

    public void setLanguageId(final String languageId) {
        _languageId = languageId;
    }

    @Override
    public String getShortName() {
        return _shortName;
    }

    public void setShortName(final String name) {
        _shortName = name;
    }

    @Override
    public boolean isVisible() {
        // Fixed to true with no field behind it, unlike the placeholder teaser model, whose
        // isVisible returns false.
        return true;
    }

    @Override
    public boolean isBlocked() {
        return _blocked;
    }

    public void setBlocked(final boolean blocked) {
        _blocked = blocked;
    }

    @Override
    public boolean isDeleted() {
        return _deleted;
    }

    public void setDeleted(final boolean deleted) {
        _deleted = deleted;
    }

    @Override
    public String getLastname() {
        return _lastname;
    }

    public void setLastname(final String lastname) {
        _lastname = lastname;
    }

    @Override
    public String getFirstname() {
        return _firstname;
    }

    public void setFirstname(final String firstname) {
        _firstname = firstname;
    }

    /**
     * The parameter shadows the field name, so "this." is required. Without it the assignment
     * would write the parameter to itself, and the field would stay false.
     */
    public void setInvitationPending(final boolean _invitationPending) {
        this._invitationPending = _invitationPending;
    }

    @Override
    public boolean isInvitationPending() {
        return _invitationPending;
    }

}
