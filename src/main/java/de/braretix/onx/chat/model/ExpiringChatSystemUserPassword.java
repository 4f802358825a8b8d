/*
 * Holds a password together with an optional expiry time; a null validUntil is accepted and
 * returned as is.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ExpiringChatSystemUserPassword {
    private final String _password;
    private final DateTime _validUntil;

    public ExpiringChatSystemUserPassword(final String password, @Nullable final DateTime validUntil) {
        _password = password;
        _validUntil = validUntil;
    }

    @Nonnull
    public String getPassword() {
        return _password;
    }

    @CheckForNull
    public DateTime getValidUntil() {
        return _validUntil;
    }

    @Override
    public String toString() {
        // The password is shown as a fixed placeholder when set and as null otherwise, so the
        // password text never appears in toString output, while the expiry is printed normally.
        return MoreObjects.toStringHelper(this)
                .add("password", _password != null ? "<password>" : null)
                .add("validUntil", _validUntil)
                .toString();
    }

}
