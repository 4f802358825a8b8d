package de.braretix.onx.mail.business.model;

import java.util.Locale;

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
}
