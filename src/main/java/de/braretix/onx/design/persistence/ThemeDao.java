/*
 * Declares the persistence operations for themes: creating one by name, loading one by id or as
 * the current default, listing all, replacing a theme's stored data, marking a default, and
 * resolving which theme an entity uses.
 */
package de.braretix.onx.design.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ThemeDao {

	@Nonnull
	ThemeId createTheme(@Nullable String themeName);

	@CheckForNull
	Theme getById(@Nonnull ThemeId themeId);

	void updateTheme(final @Nonnull DBTheme theme);

	@CheckForNull
	ThemeId findThemeByEntityId(final @Nonnull EntityId entityId);

	@CheckForNull
	Theme getDefaultTheme();

	void setDefaultTheme(@Nonnull final ThemeId themeId);

	@Nonnull
	ImmutableList<Theme> getAvailableThemes();

}
