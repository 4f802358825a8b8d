package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

/**
 * Platform name and settings link shown at the bottom of a mail.
 */
public interface FooterMailModel {

    @Nonnull
    String getPlatformName();

    /**
     * Path of the receiver's settings page, where mails can be switched off; empty when the mail
     * has no particular receiver.
     */
    @Nonnull
    String getSettingsPath();

    interface HasFooterMailModel {

        @Nonnull
        FooterMailModel getFooter();
    }
}
