/*
 * Stores and reads per-person settings as string key/value pairs through the DAO, and keeps each
 * person's home-screen apps as a list of pages. Typed accessors convert values with a Setting's DB
 * conversion and funnel into setRawSetting, which checks the key against Setting.KEYS and either
 * stores or deletes depending on whether the converted value is null. getSettings builds a
 * PersonSettings from the raw map and validates the stored multi-wiki role against
 * PersonRoleService, deleting that entry when the role no longer exists. Home-screen pages are
 * read back grouped by page number, and writing them replaces all of a person's entries in one
 * transaction.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.settings.Setting;
import de.braretix.onx.person.integration.persistence.PersonSettingsDao;
import de.braretix.onx.person.model.DBHomeScreenEntry;
import de.braretix.onx.person.shared.model.settings.PersonSettings;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.toolbox.clock.Clock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
@ParametersAreNonnullByDefault
public class PersonSettingServiceImpl implements PersonSettingService {
  /**
   * Fixed page count that getHomeScreenApps returns, and an upper bound on what it reads: entries
   * stored on page 10 or higher are not returned. Example: entries only on page 2 give ten lists,
   * of which only index 2 is non-empty.
   */
  public static final int MAX_HOME_SCREEN_PAGES = 10;

  private static final Logger LOG = LoggerFactory.getLogger(PersonSettingServiceImpl.class);

  private final PersonSettingsDao _dao;
  private final PersonRoleService _personRoleService;
  private final Clock _clock;
  private final TransactionHelper _transactionHelper;
  private final Settings _settings;

  @Autowired
  public PersonSettingServiceImpl(PersonSettingsDao personSettingsDao, PersonRoleService personRoleService, Clock clock,
      TransactionHelper transactionHelper, Settings settings) {
    _dao = personSettingsDao;
    _personRoleService = personRoleService;
    _clock = clock;
    _transactionHelper = transactionHelper;
    _settings = settings;
  }

  /**
   * Looks up the raw string under the setting's DB key and converts it. The result may be null,
   * and callers treat null as having no usable value.
   */
  @CheckForNull
  private <T> T getSettingValue(Setting<T> type, Map<String, String> settings) {
    return type.convertFromDB(settings.get(type.getDBKey()));
  }

  /**
   * The default is used only when conversion yields null, so a converted stored value always takes
   * precedence over it.
   */
  @Nonnull
  private <T> T getSettingValueOrDefault(Map<String, String> settings, Setting<T> type, T defaultValue) {
    T result = getSettingValue(type, settings);
    return result == null ? defaultValue : result;
  }

  /**
   * Because this routes through setRawSetting, the key check applies here too, and a value that
   * converts to null deletes the entry instead of storing it. The assert fires only when JVM
   * assertions are enabled.
   */
  private <T> void saveSettingValue(PersonId id, Setting<T> type, @Nullable T value) {
    assert id != null : "Expected the given id not to be null!";
    LOG.debug("Preparing to store: [{} = {}] for " + id, type.getDBKey(), value);
    setRawSetting(id, type.getDBKey(), type.convertToDB(value));
  }

  /**
   * A null id is ignored. Otherwise the key is deleted directly through the DAO without passing
   * through checkSettingsKey.
   */
  private <T> void deleteSetting(PersonId id, Setting<T> type) {
    if (id != null) {
      _dao.deleteSettingForPerson(id, type.getDBKey());
    }
  }

  @Override
  public void deleteDependentSettings(Set<PersonId> personIds) {
    _dao.deleteSettingsForPersons(personIds);
  }

  @Override
  public ImmutableMap<String, String> getRawSettings(PersonId id) {
    // A null id yields an empty map without touching the DAO, so getSettings and
    // getPowerBarSetting fall back to their defaults for it.
    return id != null ? _dao.getPersonSettings(id) : ImmutableMap.of();
  }

  /**
   * Any key not in Setting.KEYS causes an IllegalArgumentException. The value is used only in the
   * message.
   */
  private void checkSettingsKey(@Nullable String key, @Nullable String value) {
    if (!Setting.KEYS.contains(key)) {
      throw new IllegalArgumentException("Can't to set unknown settings key: '" + key + "' to '"
          + value + "'");
    }
  }

  @Override
  public void setRawSetting(PersonId id, String key, String value) {
    // The key is checked before any DAO call, so an unknown key leaves the store unchanged.
    checkSettingsKey(key, value);
    if (value != null) {
      _dao.storePersonSetting(id, key, value);
    } else {
      _dao.deleteSettingForPerson(id, key);
    }
  }

  @Override
  public ImmutableMap<String, String> setRawSettings(PersonId id, ImmutableMap<String, String> settings) {
    ImmutableMap<String, String> currentSettings = getRawSettings(id);

    ImmutableTable.Builder<PersonId, String, String> builder = ImmutableTable.builder();
    // only store if really necessary
    for (Iterator<Map.Entry<String, String>> iterator = settings.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry<String, String> keyValue = iterator.next();
      String key = keyValue.getKey();
      String submittedValue = keyValue.getValue();
      checkSettingsKey(key, submittedValue);
      if (submittedValue != null && !Objects.equal(submittedValue, currentSettings.get(key))) {
        builder.put(id, key, submittedValue);
      }
    }

    // The table may be empty when every submitted value already matches what is stored.
    _dao.storePersonSettings(builder.build());

    // The map is read back rather than merged locally, so the caller sees exactly what the DAO
    // holds.
    return getRawSettings(id);
  }

  @Override
  public PersonSettings getSettings(PersonId id) {

    ImmutableMap<String, String> settings = getRawSettings(id);

    PersonSettings result = new PersonSettings();
    // Absent or null stored acceptance counts as false.
    result.setAcceptedProfileImageLegalTerms(Boolean.TRUE.equals(getSettingValueOrDefault(
        settings, Setting.ACCEPTED_IMAGE_LEGAL_TERMS, Boolean.FALSE)));
    String roleToViewMultiWiki = getSettingValue(Setting.ROLE_TO_VIEW_MULTI_WIKI, settings);
    // ensure that no invalid role names are returned
    String validatedRoleName = getValidatedRoleToViewMultiWiki(id, roleToViewMultiWiki);
    result.setRoleToViewMultiWiki(validatedRoleName);
    // Stays null when no search filter is stored or the stored value does not convert.
    result.setDefaultSearchFilter(getSettingValue(Setting.DEFAULT_SEARCH_FILTER, settings));
    return result;
  }

  @Override
  public void setAcceptedProfileImageLegalTerms(PersonId id, boolean accepted) {
    saveSettingValue(id, Setting.ACCEPTED_IMAGE_LEGAL_TERMS, accepted);
  }

  @Override
  public void setMultiWikiDefaultViewRole(PersonId id, String roleName) {
    // A null role removes the stored setting instead of saving a null.
    if (roleName != null) {
      saveSettingValue(id, Setting.ROLE_TO_VIEW_MULTI_WIKI, roleName);
    } else {
      deleteSetting(id, Setting.ROLE_TO_VIEW_MULTI_WIKI);
    }
  }

  /**
   * Returns the given role name if it is still a known person or static role. Otherwise the stored
   * setting is deleted and <code>null</code> is returned.
   *
   * @param personId if <code>null</code> the result is <code>null</code>
   * @param roleName if <code>null</code> the result is <code>null</code>
   */
  @CheckForNull
  private String getValidatedRoleToViewMultiWiki(@Nullable PersonId personId, @Nullable String roleName) {
    if (personId == null) {
      return null;
    }
    if (roleName == null) {
      return null; // nothing to do
    }
    // The name is checked against static roles and configured person roles together. A role that
    // has been removed from the configuration is therefore dropped on the next read.
    ImmutableSet<String> allPersonAndStaticRoles = _personRoleService.getAllPersonAndStaticRoles().keySet();
    if (!allPersonAndStaticRoles.contains(roleName)) {
      deleteSetting(personId, Setting.ROLE_TO_VIEW_MULTI_WIKI);
      return null;
    }
    return roleName;
  }

  @Override
  public PersonSettings setDefaultSearchFilterForPerson(PersonId id, SearchTextBoxFilterId filterId) {
    saveSettingValue(id, Setting.DEFAULT_SEARCH_FILTER, filterId);
    // Reads everything back through getSettings, so the returned object also has the validated
    // multi-wiki role.
    return getSettings(id);
  }

  @Override
  public ImmutableList<ImmutableList<AppId>> getHomeScreenApps(PersonId personId) {
    // Entries are grouped by page number. Within a page, order follows the order in which the DAO
    // returned them and is not re-sorted here.
    Map<Integer, List<DBHomeScreenEntry>> homeScreenEntriesByPage = _dao.getHomeScreenEntries(personId).stream()
        .collect(Collectors.groupingBy(DBHomeScreenEntry::getPageNumber));
    List<ImmutableList<AppId>> homeScreenApps = new ArrayList<>();
    // Pages with no entries become empty lists, so the result always has exactly
    // MAX_HOME_SCREEN_PAGES pages.
    for (int i = 0; i < MAX_HOME_SCREEN_PAGES; i++) {
      ImmutableList<AppId> page = homeScreenEntriesByPage.getOrDefault(i, ImmutableList.of())
          .stream()
          .map(DBHomeScreenEntry::getAppId)
          .collect(ImmutableList.toImmutableList());
      homeScreenApps.add(page);
    }
    return ImmutableList.copyOf(homeScreenApps);
  }

  @Override
  public void deleteHomeScreenApps(PersonId personId) {
    _dao.deleteHomeScreenEntries(personId);
  }

  @Override
  public void setHomeScreenApps(PersonId personId, ImmutableList<ImmutableList<AppId>> homeScreenApps) {
    // Each app becomes one entry that holds its page index and its position within that page. The
    // clock is read separately for each entry.
    ImmutableList.Builder<DBHomeScreenEntry> builder = ImmutableList.builder();
    for (int page = 0; page < homeScreenApps.size(); page++) {
      ImmutableList<AppId> currentPage = homeScreenApps.get(page);
      for (int i = 0; i < currentPage.size(); i++) {
        builder.add(new DBHomeScreenEntry(personId, currentPage.get(i), page, i, _clock.now()));
      }
    }
    // The entries are built before the transaction starts. Inside it, the old entries are deleted
    // and the new ones inserted, so the layout is replaced as a whole. An empty list leaves the
    // person with no entries.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        _dao.deleteHomeScreenEntries(personId);
        _dao.insertHomeScreenEntries(builder.build());
      }
    });
  }

  @Override
  public boolean getPowerBarSetting(PersonId personId) {
    // The default from the admin Settings applies when nothing usable is stored or the id is null.
    return getSettingValueOrDefault(getRawSettings(personId), Setting.POWER_BAR,
        _settings.defaultPowerBarOption()).booleanValue();
  }

  @Override
  public void setPowerBarSetting(boolean usage, PersonId personId) {
    saveSettingValue(personId, Setting.POWER_BAR, usage);
  }

}
