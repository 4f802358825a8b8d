/*
 * Theme operations for callers, checked against an AuthorizationCheckContext for lookups by id and
 * for reading and changing the default theme, plus a lookup by id without checks for callers whose
 * context already permits it. Unlike the read data service, this interface declares the default
 * theme non-null.
 */
package de.braretix.onx.design.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@Deprecated
public interface ThemeService {

  @Nonnull
  Theme getDefaultTheme();

  @Nonnull
  Theme updateDefaultTheme(@Nonnull ITheme editedTheme,
      @Nonnull AuthorizationCheckContext context);

  void setDefaultThemeAttribute(@Nonnull ThemeAttribute attribute,
      @Nonnull AuthorizationCheckContext context);

  @CheckForNull
  Theme getById(@Nonnull ThemeId id, AuthorizationCheckContext context);

  /**
   * Retrieves a theme by id without authorization checks. 
   * Only use this if it fits the context logically!
   */
  @CheckForNull
  Theme getByIdUnauthorized(@Nonnull ThemeId id);

  @Nonnull
  Theme getFactoryDefaultTheme();

}
