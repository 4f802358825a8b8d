package de.braretix.connect.api.newszoom.model;

import de.braretix.api.connect.person.model.Person;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Callers must pass a non-null user and settings: the constructor stores them unchecked, yet both
 * getters promise non-null.
 */
@ParametersAreNonnullByDefault
public class Config {
  private final Person _currentUser;
  private final boolean _mayConfigureNewsZoom;
  private final NewsZoomSettings _newsZoomSettings;

  public Config(final Person currentUser, final boolean mayConfigureNewsZoom,
      final NewsZoomSettings newsZoomSettings) {
    super();
    _currentUser = currentUser;
    _mayConfigureNewsZoom = mayConfigureNewsZoom;
    _newsZoomSettings = newsZoomSettings;
  }

  @Nonnull
  public Person getCurrentUser() {
    return _currentUser;
  }

  public boolean isMayConfigureNewsZoom() {
    return _mayConfigureNewsZoom;
  }

  @Nonnull
  public NewsZoomSettings getNewsZoomSettings() {
    return _newsZoomSettings;
  }

}
