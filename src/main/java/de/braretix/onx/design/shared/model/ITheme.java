package de.braretix.onx.design.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * This is the interface for a theme.
 *
 * It is encouraged to use {@link Theme} as an implementation, since
 * {@link Theme} has an immutable implementation and prepared functions.
 *
 * Aggregate of all {@link IThemeAttribute}s that define a theme.
 */
@Deprecated
public interface ITheme {

    /**
     * Id and name may be null. Theme.copyOf and copyWithNewAttributes carry both over unchanged.
     */
    @CheckForNull
    ThemeId getId();

    @CheckForNull
    String getName();

    boolean isDefaultTheme();

    @Nonnull
    Iterable<? extends IThemeAttribute> getThemeAttributes();

}
