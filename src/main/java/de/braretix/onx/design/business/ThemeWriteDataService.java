/*
 * Write access to stored themes: creating one with an optional name and getting its id, saving a
 * persisted theme record, and choosing the default theme.
 */
package de.braretix.onx.design.business;

import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Deprecated
public interface ThemeWriteDataService {

  @Nonnull
  ThemeId createTheme(@Nullable String name);

  void updateTheme(@Nonnull DBTheme theme);

  void setDefaultTheme(@Nonnull ThemeId id);
}
