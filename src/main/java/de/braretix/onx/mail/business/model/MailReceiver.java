package de.braretix.onx.mail.business.model;

import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTimeZone;

/**
 * Locale and time zone used to render one recipient's mail.
 */
public interface MailReceiver {

    @Nonnull
    Locale getLocale();

    @Nonnull
    DateTimeZone getTimeZone();

    @Nonnull
    String getRecipientEmailAddress();

    /**
     * Subdomain of the receiver's tenant, on which the links in the mail are built; null when the
     * mail uses the default host.
     */
    @CheckForNull
    String getSubdomain();
}
