package de.braretix.connect.api.news.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.person.model.Person;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable startup configuration returned to the news client. The constructor stores the given
 * references as they are and validates none of them.
 */
@ParametersAreNonnullByDefault
public class Config {

  private final Person _currentUser;
  private final ImmutableSet<EntityType> _entityTypes;
  private final MenuCreateEntityInfo _creatableEntityTypes;
  /**
   * Kept in seconds as delivered by settings. No range is enforced, so zero or a negative value
   * reaches the client unchanged.
   */
  private final int _pollingIntervalInSeconds;
  private final boolean _channelContentListingEnabled;
  private final boolean _quickPollsEnabled;
  private final boolean _deeplTranslationEnabled;

  public Config(Person currentUser,
                ImmutableSet<EntityType> entityTypes,
                MenuCreateEntityInfo creatableEntityTypes,
                int pollingIntervalInSeconds,
                boolean channelContentListingEnabled,
                boolean quickPollsEnabled,
                boolean deeplTranslationEnabled) {
    this._currentUser = currentUser;
    this._entityTypes = entityTypes;
    this._creatableEntityTypes = creatableEntityTypes;
    this._pollingIntervalInSeconds = pollingIntervalInSeconds;
    this._channelContentListingEnabled = channelContentListingEnabled;
    this._quickPollsEnabled = quickPollsEnabled;
    this._deeplTranslationEnabled = deeplTranslationEnabled;
  }

  /**
   * Non-null only because callers pass non-null values. The constructor itself does not check.
   */
  @Nonnull
  public Person getCurrentUser() {
    return _currentUser;
  }

  @Nonnull
  public ImmutableSet<EntityType> getEntityTypes() {
    return _entityTypes;
  }

  @Nonnull
  public MenuCreateEntityInfo getCreatableEntityTypes() {
    return _creatableEntityTypes;
  }

  public int getPollingIntervalInSeconds() {
    return _pollingIntervalInSeconds;
  }

  public boolean isChannelContentListingEnabled() {
    return _channelContentListingEnabled;
  }

  public boolean isQuickPollsEnabled() {
    return _quickPollsEnabled;
  }

  public boolean isDeeplTranslationEnabled() {
    return _deeplTranslationEnabled;
  }
}
