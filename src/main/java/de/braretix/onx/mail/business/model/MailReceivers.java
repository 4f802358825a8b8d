package de.braretix.onx.mail.business.model;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.person.model.DBPerson;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTimeZone;

/**
 * Static factories only; never instantiated.
 */
public final class MailReceivers {

    private MailReceivers() {
        // nothing to do here
    }

    /**
     * Falls back to the default time zone and language when the person has none; Guava's
     * firstNonNull throws if both values are null.
     */
    @Nonnull
    @ParametersAreNonnullByDefault
    public static MailReceiver forPerson(DBPerson person, Settings settings) {
        return createMailReceiver(person.getEmail(),
            MoreObjects.firstNonNull(person.getTimeZone(), settings.getDefaultTimeZone()),
            MoreObjects.firstNonNull(person.getLanguageId(), settings.defaultLanguage()));
    }

    /**
     * Like {@link #forPerson(DBPerson, Settings)}, for a mail whose links are built on the given
     * tenant subdomain.
     */
    @Nonnull
    @ParametersAreNonnullByDefault
    public static MailReceiver forPerson(DBPerson person, Settings settings, @Nullable String subdomain) {
        final DateTimeZone dateTimeZone = DateUtil.toDateTimeZone(
            MoreObjects.firstNonNull(person.getTimeZone(), settings.getDefaultTimeZone()));
        final Locale locale = new Locale(MoreObjects.firstNonNull(person.getLanguageId(), settings.defaultLanguage()));
        return new MailReceiverImpl(locale, dateTimeZone, person.getEmail(), subdomain);
    }

    /**
     * The locale string is used as a language id, as in createMailReceiver.
     */
    @Nonnull
    @ParametersAreNonnullByDefault
    public static MailReceiver forEmail(String emailAddress, String locale,
        Settings settings) {
        return createMailReceiver(emailAddress, settings.getDefaultTimeZone(), locale);
    }

    @Nonnull
    @ParametersAreNonnullByDefault
    public static MailReceiver forEmail(String emailAddress, Settings settings) {
        return createMailReceiver(emailAddress, settings.getDefaultTimeZone(), settings.defaultLanguage());
    }

    /**
     * Only a language is set on the Locale, with no country; for example "de" gives Locale "de".
     */
    @Nonnull
    @ParametersAreNonnullByDefault
    public static MailReceiver createMailReceiver(String emailAddress, TimeZone timeZone, String languageId) {
        final DateTimeZone dateTimeZone = DateUtil.toDateTimeZone(timeZone);
        final Locale locale = new Locale(languageId);
        return new MailReceiverImpl(locale, dateTimeZone, emailAddress);
    }

}
