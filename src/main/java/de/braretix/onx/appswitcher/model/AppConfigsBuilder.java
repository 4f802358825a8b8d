/*
 * Edits a list of app configs by insertion only. The from method copies the input into a mutable
 * list, addAfterLastCoreApp can be chained any number of times, and toList returns an immutable
 * snapshot. A config is placed directly after the last core app, and it is skipped if its id is
 * already present or if the list has no core app.
 */
package de.braretix.onx.appswitcher.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;

import java.util.LinkedList;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class AppConfigsBuilder {

  private static final Predicate<AppConfig> IS_CORE_APP =
      appConfig -> CoreApp.byAppId(appConfig.getAppId()) != null;

  private final LinkedList<AppConfig> _currentAppConfigs;

  private AppConfigsBuilder(ImmutableList<AppConfig> initialAppConfigs) {
    _currentAppConfigs = new LinkedList<>(initialAppConfigs);
  }

  @Nonnull
  public static AppConfigsBuilder from(ImmutableList<AppConfig> appConfigs) {
    return new AppConfigsBuilder(appConfigs);
  }

  @Nonnull
  public AppConfigsBuilder addAfterLastCoreApp(AppConfig appToAdd) {
    // Duplicates are detected by app id alone, so a differing config with the same id is not
    // added.
    if (!appIdExists(appToAdd.getAppId())) {
      findLastCoreApp()
          .ifPresent(coreApp -> addAppAfter(appToAdd, coreApp));
    }

    return this;
  }

  @Nonnull
  public ImmutableList<AppConfig> toList() {
    return ImmutableList.copyOf(_currentAppConfigs);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("currentAppConfigs", _currentAppConfigs)
        .toString();
  }

  private boolean appIdExists(AppId appId) {
    return _currentAppConfigs.stream().anyMatch(isAppId(appId));
  }

  @Nonnull
  private Optional<AppConfig> findLastCoreApp() {
    // Keeping the second of each pair leaves the last core app in list order. Example: [CoreA,
    // CoreB, Ext1] plus Ext2 gives [CoreA, CoreB, Ext2, Ext1].
    return _currentAppConfigs.stream()
                .filter(IS_CORE_APP)
                .reduce((first, second) -> second);
  }

  private void addAppAfter(AppConfig appToAdd, AppConfig appToAddAfter) {
    _currentAppConfigs.add(_currentAppConfigs.indexOf(appToAddAfter) + 1, appToAdd);
  }

  @Nonnull
  private static Predicate<AppConfig> isAppId(AppId appId) {
    return appConfig -> appId.equals(appConfig.getAppId());
  }
}
