/*
 * Holds a single ThemeId, set once in the constructor and returned unchanged by the getter;
 * parameters are non-null by default.
 */
package de.braretix.connect.api.theme.model;

import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ThemeInfo {
  private final ThemeId _id;

  public ThemeInfo(final ThemeId id) {
    _id = id;
  }

  @Nonnull
  public ThemeId getId() {
    return _id;
  }

}
