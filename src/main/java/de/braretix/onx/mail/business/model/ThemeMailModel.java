/*
 * Colour settings for buttons, text and links, each a required string, plus a mixin for models
 * that carry a theme.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

public interface ThemeMailModel {

    @Nonnull
    String getButtonColor();
    @Nonnull
    String getButtonTextColor();
    @Nonnull
    String getTextColor();
    @Nonnull
    String getLinkColor();

    @Nonnull
    String getLightLinkTextColor();

    interface HasThemeMailModel {

        @Nonnull
        ThemeMailModel getTheme();
    }
}
