package de.braretix.connect.api.wiki.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.person.model.Person;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable startup configuration returned to the wiki client: the current user, the entity types
 * the wiki shows and how often the client polls for changes.
 */
@ParametersAreNonnullByDefault
public class Config {

  private final Person _currentUser;
  private final ImmutableSet<EntityType> _entityTypes;
  private final int _pollingIntervalInSeconds;

  public Config(Person currentUser,
                ImmutableSet<EntityType> entityTypes,
                int pollingIntervalInSeconds) {
    this._currentUser = currentUser;
    this._entityTypes = entityTypes;
    this._pollingIntervalInSeconds = pollingIntervalInSeconds;
  }

  @Nonnull
  public Person getCurrentUser() {
    return _currentUser;
  }

  @Nonnull
  public ImmutableSet<EntityType> getEntityTypes() {
    return _entityTypes;
  }

  public int getPollingIntervalInSeconds() {
    return _pollingIntervalInSeconds;
  }
}
