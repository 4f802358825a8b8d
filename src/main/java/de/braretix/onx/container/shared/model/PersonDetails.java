/*
 * Serializable pairing of a person with that person's badge model; the constructor sets both
 * together and the getters only read them.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.person.shared.model.PersonBadgeModel;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonDetails implements Serializable
{
    private static final long serialVersionUID = 1L;

    private PersonBadgeModel _personBadge;

    private Person _person;

    /**
     * Leaves both fields null until they are filled some other way.
     */
    @Deprecated
    public PersonDetails()
    {
    }

    public PersonDetails(final PersonBadgeModel personBadge, final Person person)
    {
        this._person = person;
        this._personBadge = personBadge;
    }

    @Nonnull
    public PersonBadgeModel getPersonBadge()
    {
        return this._personBadge;
    }

    @Nonnull
    public Person getPerson()
    {
        return this._person;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("personBadge", this._personBadge)
                .add("person", this._person)
                .toString();
    }
}
