/*
 * Stores per-person preferences as string key-value pairs, and per-person, per-tenant home screen
 * layouts, both through the settings DAO. Typed settings go through a Setting key that converts
 * values to and from their stored strings. Raw writes and typed saves are checked against the
 * known keys, and a null value deletes the key. Home screen pages are read into a fixed number of
 * pages and rewritten as a whole inside one transaction. Reading the settings bundle can also
 * delete a stored wiki role that is no longer known.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;

import de.braretix.common.clock.Clock;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.settings.Setting;
import de.braretix.onx.person.integration.persistence.PersonSettingsDao;
import de.braretix.onx.person.model.DBHomeScreenEntry;
import de.braretix.onx.person.shared.model.settings.PersonSettings;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class PersonSettingServiceImpl implements PersonSettingService {
    /**
     * Defines the number of home screen pages loaded for a user.
     */
    public static final int MAX_HOME_SCREEN_PAGES = 10;
    private static final Logger LOG = LoggerFactory.getLogger(PersonSettingServiceImpl.class);
    private final PersonSettingsDao _dao;
    private final Clock _clock;
    private final TransactionHelper _transactionHelper;
    private final PersonRoleService _personRoleService;
    private final Settings _settings;

    @Autowired
    public PersonSettingServiceImpl(final PersonSettingsDao personSettingsDao, final Clock clock, final TransactionHelper transactionHelper,
            final PersonRoleService personRoleService, final Settings settings) {
        _dao = personSettingsDao;
        _clock = clock;
        _transactionHelper = transactionHelper;
        _personRoleService = personRoleService;
        _settings = settings;
    }

    /**
     * A key missing from the map reaches the converter as null, so the result then depends only on
     * how that Setting converts an absent value.
     */
    private <T> @Nullable T getSettingValue(final Setting<T> key, final Map<String, String> settings) {
        return key.convertFromDB(settings.get(key.getDBKey()));
    }

    private <T> T getSettingValueOrDefault(final Map<String, String> settings, final Setting<T> key, final T defaultValue) {
        final T result = getSettingValue(key, settings);
        // The default applies whenever conversion yields null, whether the key was absent or its
        // stored string converted to null.
        return result == null ? defaultValue : result;
    }

    private <T> void deleteSetting(final PersonId id, final Setting<T> key) {
        _dao.deleteSettingForPerson(id, key.getDBKey());
    }

    private <T> void saveSettingValue(final PersonId id, final Setting<T> key, final @Nullable T val) {
        assert id != null : "Expected the given id not to be null!";
        LOG.debug("Preparing to store: [{} = {}] for " + id, key.getDBKey(), val);
        // Goes through setRawSetting so the key is checked. A value that converts to null removes
        // the stored entry instead of storing it.
        setRawSetting(id, key.getDBKey(), key.convertToDB(val));
    }

    @Override
    public void deleteDependentSettings(final Set<PersonId> personIds) {
        _dao.deleteSettingsForPersons(personIds);
    }

    @Override
    public ImmutableMap<String, String> getRawSettings(final @Nullable PersonId id) {
        // A null person has no settings, so callers such as getSettings fall back to defaults
        // without a query.
        return (id != null) ? _dao.getPersonSettings(id) : ImmutableMap.of();
    }

    private void checkSettingsKey(final @Nullable String key, final @Nullable String val) {
        // Unknown keys throw IllegalArgumentException before any storage call, and the message
        // includes the rejected value.
        if (!Setting.KEYS.contains(key)) {
            throw new IllegalArgumentException("Can't to set unknown settings key: '" + key + "' to '" + val + "'");
        }
    }

    @Override
    public void setRawSetting(final PersonId id, final String key, final @Nullable String val) {
        checkSettingsKey(key, val);
        // A null value deletes the key rather than storing anything.
        if (val != null) {
            _dao.storePersonSetting(id, key, val);
        } else {
            _dao.deleteSettingForPerson(id, key);
        }
    }

    @Override
    public ImmutableMap<String, String> setRawSettings(final PersonId id, final ImmutableMap<String, String> settings) {
        // Current values are read first so unchanged entries can be skipped; for example, sending
        // a=1 when a is already 1 writes nothing for a.
        final ImmutableMap<String, String> currentSettings = getRawSettings(id);
        ImmutableTable.Builder<PersonId, String, String> builder = ImmutableTable.builder();

        for (Map.Entry<String, String> entry : settings.entrySet()) {
            final String key = entry.getKey();
            final String val = entry.getValue();
            // All keys are checked inside this loop before the single store call below, so one
            // unknown key aborts the whole batch with nothing written. Keys absent from the given
            // map are left as they are, not deleted.
            checkSettingsKey(key, val);
            if (val != null && !Objects.equal(val, currentSettings.get(key))) {
                builder.put(id, key, val);
            }
        }
        _dao.storePersonSettings(builder.build());
        // Re-reads from the DAO so the caller sees the full stored state, including keys it did
        // not send.
        return getRawSettings(id);
    }

    @Override
    public ImmutableList<ImmutableList<AppId>> getHomeScreenApps(final PersonId personId, final TenantId tenantId) {
        // Groups this person's entries for the tenant by page number. Within a page, entries keep
        // the order in which the DAO returned them.
        final Map<Integer, List<DBHomeScreenEntry>> homeScreenEntriesByPage = _dao.getHomeScreenEntries(personId, tenantId).stream()
                .collect(Collectors.groupingBy(DBHomeScreenEntry::getPageNumber));

        List<ImmutableList<AppId>> homeScreenApps = new ArrayList<>();

        // Always yields exactly MAX_HOME_SCREEN_PAGES lists. A page with no entries becomes an
        // empty list, and entries with page numbers outside 0 to 9 are not read.
        for (int i = 0; i < MAX_HOME_SCREEN_PAGES; i++) {
            ImmutableList<AppId> page = homeScreenEntriesByPage.getOrDefault(i, ImmutableList.of()).stream().map(DBHomeScreenEntry::getAppId)
                    .collect(ImmutableList.toImmutableList());
            homeScreenApps.add(page);
        }

        return ImmutableList.copyOf(homeScreenApps);
    }

    @Override
    public void deleteHomeScreenApps(final PersonId personId) {
        _dao.deleteHomeScreenEntries(personId);
    }

    @Override
    public void deleteHomeScreenApps(final TenantId tenantId) {
        _dao.deleteHomeScreenEntries(tenantId);
    }

    @Override
    public void setHomeScreenApps(final PersonId personId, final ImmutableList<ImmutableList<AppId>> homeScreenApps, final TenantId tenantId) {
        ImmutableList.Builder<DBHomeScreenEntry> builder = ImmutableList.builder();
        // The list positions give both indexes: for [[a, b], [c]] the entries are a at page 0 slot
        // 0, b at page 0 slot 1, and c at page 1 slot 0. The clock is read once per entry.
        for (int page = 0; page < homeScreenApps.size(); page++) {
            var currentPage = homeScreenApps.get(page);

            for (int i = 0; i < currentPage.size(); i++) {
                builder.add(new DBHomeScreenEntry(personId, currentPage.get(i), page, i, _clock.now(), tenantId));
            }
        }

        // Delete and insert run in one transaction callback, so the old layout for this tenant is
        // replaced as a unit. The entries are built beforehand, outside the transaction.
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult(){
            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                _dao.deleteHomeScreenEntries(personId, tenantId);
                _dao.insertHomeScreenEntries(builder.build());
            }
        });
    }

    @Override
    public Optional<TranslationLanguage> getTranslationLanguage(final PersonId personId) {
        // Empty when the stored language is absent or converts to null.
        return Optional.ofNullable(getSettingValue(Setting.BACKEND_TRANSLATION_LANGUAGE, getRawSettings(personId)));
    }

    @Override
    public void setTranslationLanguage(final PersonId personId, final @Nullable TranslationLanguage language) {
        saveSettingValue(personId, Setting.BACKEND_TRANSLATION_LANGUAGE, language);
    }

    @Override
    public PersonSettings getSettings(final @Nullable PersonId id) {
        final ImmutableMap<String, String> settings = getRawSettings(id);
        final PersonSettings result = new PersonSettings();
        // Only an explicit TRUE counts as accepted; a missing or null value falls back to FALSE.
        result.setAcceptedProfileImageLegalTerms(Boolean.TRUE.equals(getSettingValueOrDefault(
            settings, Setting.ACCEPTED_IMAGE_LEGAL_TERMS, Boolean.FALSE)));
        // Invalid role names are never returned.
        result.setRoleToViewMultiWiki(getValidatedRoleToViewMultiWiki(id, getSettingValue(Setting.ROLE_TO_VIEW_MULTI_WIKI, settings)));
        result.setDefaultSearchFilter(getSettingValue(Setting.DEFAULT_SEARCH_FILTER, settings));
        return result;
    }

    /**
     * Returns the given role name if it is still a known person or static role. Otherwise the
     * stored setting is deleted and null is returned.
     */
    private @Nullable String getValidatedRoleToViewMultiWiki(final @Nullable PersonId personId, final @Nullable String roleName) {
        // Without a person there is nothing to delete, so null is returned before the role lookup.
        if (personId == null || roleName == null) {
            return null;
        }
        final ImmutableSet<String> allPersonAndStaticRoles = _personRoleService.getAllPersonAndStaticRoles().keySet();
        // A stale role is removed on read, so a later call no longer finds it. This means
        // getSettings writes to storage for such persons.
        if (!allPersonAndStaticRoles.contains(roleName)) {
            deleteSetting(personId, Setting.ROLE_TO_VIEW_MULTI_WIKI);
            return null;
        }
        return roleName;
    }

    @Override
    public void setAcceptedProfileImageLegalTerms(final PersonId id, final boolean accepted) {
        saveSettingValue(id, Setting.ACCEPTED_IMAGE_LEGAL_TERMS, accepted);
    }

    @Override
    public void setMultiWikiDefaultViewRole(final PersonId id, final @Nullable String roleName) {
        // Null clears the choice instead of storing it.
        if (roleName != null) {
            saveSettingValue(id, Setting.ROLE_TO_VIEW_MULTI_WIKI, roleName);
        } else {
            deleteSetting(id, Setting.ROLE_TO_VIEW_MULTI_WIKI);
        }
    }

    @Override
    public PersonSettings setDefaultSearchFilterForPerson(final PersonId id, final SearchTextBoxFilterId filterId) {
        saveSettingValue(id, Setting.DEFAULT_SEARCH_FILTER, filterId);
        // Returns the whole settings bundle re-read after the save, which also runs the wiki role
        // check.
        return getSettings(id);
    }

    @Override
    public boolean getPowerBarSetting(final PersonId personId) {
        // Falls back to the site-wide default from Settings when the person has not stored a
        // choice, then unboxes the result.
        return getSettingValueOrDefault(getRawSettings(personId), Setting.POWER_BAR,
            _settings.defaultPowerBarOption()).booleanValue();
    }

    @Override
    public void setPowerBarSetting(final boolean usage, final PersonId personId) {
        saveSettingValue(personId, Setting.POWER_BAR, usage);
    }
}
