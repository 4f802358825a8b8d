package de.braretix.onx.mail.business.model;

import com.google.common.base.MoreObjects;

import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTimeZone;

/**
 * The constructor is package-private, so instances come from MailReceivers.
 */
public class MailReceiverImpl implements MailReceiver {

    private final Locale _locale;

    private final DateTimeZone _timeZone;

    private final String _recipientEmailAddress;

    private final String _subdomain;

    @ParametersAreNonnullByDefault
    MailReceiverImpl(Locale locale, DateTimeZone timeZone, String recipientEmailAddress) {
        this(locale, timeZone, recipientEmailAddress, null);
    }

    @ParametersAreNonnullByDefault
    MailReceiverImpl(Locale locale, DateTimeZone timeZone, String recipientEmailAddress,
        @Nullable String subdomain) {
        _locale = locale;
        _timeZone = timeZone;
        _recipientEmailAddress = recipientEmailAddress;
        _subdomain = subdomain;
    }

    @Override
    public Locale getLocale() {
        return _locale;
    }

    @Override
    public DateTimeZone getTimeZone() {
        return _timeZone;
    }

    @Override
    public String getRecipientEmailAddress() {
        return _recipientEmailAddress;
    }

    @Override
    @CheckForNull
    public String getSubdomain() {
        return _subdomain;
    }

    /**
     * The output includes the recipient's email address, so mind where it is logged.
     */
    @Override
    public String toString() {

        return MoreObjects.toStringHelper(this).add("locale", _locale)
            .add("timeZone", _timeZone)
            .add("recipientEmailAddress", _recipientEmailAddress)
            .add("subdomain", _subdomain)
            .toString();

    }
}
