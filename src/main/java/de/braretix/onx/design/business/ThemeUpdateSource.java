/*
 * Base for classes that report theme changes to at most one ThemeUpdateListener; setting a new
 * listener replaces the old one.
 */
package de.braretix.onx.design.business;

import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class ThemeUpdateSource {

  @Nullable
  private ThemeUpdateListener _updateListener;

  public void setUpdateListener(ThemeUpdateListener updateListener) {
    this._updateListener = updateListener;
  }

  /**
   * Without a registered listener the notification is dropped, so subclasses may call this at any
   * time.
   */
  protected void onThemeUpdated(ThemeId themeId, boolean isDefaultTheme) {
    if (_updateListener != null) {
      _updateListener.onThemeUpdated(themeId, isDefaultTheme);
    }
  }
}
