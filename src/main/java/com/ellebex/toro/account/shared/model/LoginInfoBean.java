/*
 * Mutable serializable bean carrying the logged-in person's teaser, the set of actions they may
 * perform and their settings; every field stays null until its setter is called.
 */
package com.ellebex.toro.account.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.settings.PersonSettings;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class LoginInfoBean implements Serializable
{

    public static final long serialVersionUID = 1;
    private PersonTeaserModel _person;
    private ImmutableSet<Action> _may;
    private PersonSettings _settings;

    public LoginInfoBean()
    {
        // do nothing
    }

    /**
     * Returns the action set passed to setMay, or null if none was set.
     */
    public ImmutableSet<Action> getMay()
    {
        return _may;
    }

    public void setMay(final ImmutableSet<Action> may)
    {
        _may = may;
    }

    public PersonTeaserModel getPerson()
    {
        return _person;
    }

    public void setPerson(final PersonTeaserModel person)
    {
        _person = person;
    }

    /**
     * Settings must not be null here, though the getter still returns null if this setter was
     * never called.
     */
    public void setPersonSettings(@Nonnull final PersonSettings settings)
    {
        _settings = settings;
    }

    /**
     * @return settings of the logged-in user, otherwise null
     */
    @CheckForNull
    public PersonSettings getPersonSettings()
    {
        return _settings;
    }

    @Override
    public String toString()
    {
      return MoreObjects.toStringHelper(this)
          .add("person", _person)
          .add("may", _may)
          .add("personSettings", _settings)
          .toString();
    }
}
