/*
 * Mail header data, a required platform name and an optional logo path, plus a mixin for models
 * carrying such a header.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface HeaderMailModel {

    @Nonnull
    String getPlatformName();

    @CheckForNull
    String getLogoPath();

    interface HasHeaderMailModel {

        @Nonnull
        HeaderMailModel getHeader();
    }
}
