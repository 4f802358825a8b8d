/*
 * Serializable pair of a person teaser and a birthday, set together through the two-argument
 * constructor and only read afterwards through getters.
 */
package de.braretix.onx.person.shared.model;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * A person teaser with the part of the person's birthday the viewer may see.
 */
public class PersonBirthdayTeaserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private PersonTeaserModel _teaser;

    private Birthday _birthday;

    /**
     * For serialization only.
     */
    @Deprecated
    public PersonBirthdayTeaserModel() {
    }

    /**
     * Both arguments are stored as given, with no null check, so either getter can return null.
     */
    public PersonBirthdayTeaserModel(final PersonTeaserModel teaser, final Birthday birthday) {
        _teaser = teaser;
        _birthday = birthday;
    }

    public PersonTeaserModel getTeaser() {
        return _teaser;
    }

    public Birthday getBirthday() {
        return _birthday;
    }

    @Override
    public String toString() {
        // Lists both parts, each rendered by its own toString.
        return MoreObjects.toStringHelper(this).add("teaser", _teaser).add("birthday", _birthday).toString();
    }
}
