/*
 * Callback told when a theme changes, and whether that theme is the default one.
 */
package de.braretix.onx.design.business;

import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ThemeUpdateListener {

  void onThemeUpdated(ThemeId id, boolean isDefaultTheme);

}
