/*
 * Reads and writes per-person settings. They exist as a raw string key-value map and as a typed
 * PersonSettings view, along with tenant-scoped home-screen app layouts, a translation language
 * and a power-bar flag.
 */
package de.braretix.onx.person.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.shared.model.settings.PersonSettings;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonSettingService
{
    /**
     * The raw and typed getters both accept a null person id and are declared to return non-null
     * values.
     */
    @Nonnull
    ImmutableMap<String, String> getRawSettings(@Nullable PersonId personId);

    @Nonnull
    PersonSettings getSettings(@Nullable PersonId personId);

    /**
     * A null value is accepted here.
     */
    void setRawSetting(PersonId personId, String key, @Nullable String value);

    void deleteDependentSettings(Set<PersonId> searchTextBoxIds);

    void setAcceptedProfileImageLegalTerms(final PersonId personId, final boolean accepted);

    void setMultiWikiDefaultViewRole(final PersonId personId, final @Nullable String role);

    PersonSettings setDefaultSearchFilterForPerson(PersonId personId, SearchTextBoxFilterId searchTextBoxId);

    /**
     * Takes a whole immutable map and returns a non-null immutable map.
     */
    @Nonnull ImmutableMap<String, String> setRawSettings(PersonId personId, ImmutableMap<String, String> newSettings);

    /**
     * The layout is a list of lists of AppId, read and written per person and tenant.
     */
    @Nonnull ImmutableList<ImmutableList<AppId>> getHomeScreenApps(final PersonId personId, final TenantId tenantId);

    void deleteHomeScreenApps(PersonId personId);

    /**
     * Deletes the home screens of all persons in the tenant.
     */
    void deleteHomeScreenApps(TenantId tenantId);

    void setHomeScreenApps(final PersonId personId, final ImmutableList<ImmutableList<AppId>> apps, final TenantId tenantId);

    /**
     * Empty when the person chose no language for translations.
     */
    @Nonnull Optional<TranslationLanguage> getTranslationLanguage(PersonId personId);

    /**
     * A null language removes the choice.
     */
    void setTranslationLanguage(PersonId personId, @Nullable TranslationLanguage language);

    /**
     * The getter declares ServiceException, while the setter declares none and takes the flag
     * before the person id.
     */
    boolean getPowerBarSetting(PersonId personId) throws ServiceException;

    void setPowerBarSetting(boolean isEnabled, PersonId userId);
}
