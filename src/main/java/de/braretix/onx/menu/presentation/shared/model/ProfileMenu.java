package de.braretix.onx.menu.presentation.shared.model;

import com.ellebex.toro.common.shared.model.Language;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.IsSerializable;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

/**
 * What the profile menu shows for the current user: the user, the languages to switch to, the
 * system actions the user may run and the apps available to the user.
 */
public class ProfileMenu implements IsSerializable {

    private PersonTeaserModel _person;
    private ImmutableList<Language> _languages;
    private ImmutableSet<Action> _allowedSystemActions;
    private ImmutableList<AppId> _availableAppIds;

    /**
     * For GWT serialization.
     */
    @Deprecated
    public ProfileMenu() {
    }

    public ProfileMenu(@Nonnull final PersonTeaserModel person, @Nonnull final ImmutableList<Language> languages,
            @Nonnull final ImmutableSet<Action> allowedSystemActions, @Nonnull final ImmutableList<AppId> availableAppIds) {
        _person = person;
        _languages = languages;
        _allowedSystemActions = allowedSystemActions;
        _availableAppIds = availableAppIds;
    }

    @Nonnull
    public PersonTeaserModel getPerson() {
        return _person;
    }

    @Nonnull
    public ImmutableList<Language> getLanguages() {
        return _languages;
    }

    @Nonnull
    public ImmutableSet<Action> getAllowedSystemActions() {
        return _allowedSystemActions;
    }

    @Nonnull
    public ImmutableList<AppId> getAvailableAppIds() {
        return _availableAppIds;
    }
}
