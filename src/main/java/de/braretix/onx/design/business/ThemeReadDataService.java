/*
 * Read access to stored themes: lookup by id or of the default theme, each possibly null, and the
 * never-null list of available themes.
 */
package de.braretix.onx.design.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@Deprecated
public interface ThemeReadDataService {

  @CheckForNull
  Theme getById(@Nonnull ThemeId themeId);

  @CheckForNull
  Theme getDefaultTheme();

  @Nonnull
  ImmutableList<Theme> getAvailableThemes();

}
