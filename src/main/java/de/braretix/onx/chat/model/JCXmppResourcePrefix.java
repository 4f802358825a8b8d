/*
 * Fixed resource-name prefixes per client kind. JCXmppUserPresence matches resource names against
 * getPrefix with startsWith to filter presences by client kind.
 */
package de.braretix.onx.chat.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum JCXmppResourcePrefix {
    DESKTOP("desktop"), MOBILE_WEB("mobile-web"), MOBILE_WRAPPER(
            "mobile-wrapper"), ;

    private final String _prefix;

    private JCXmppResourcePrefix(final String prefix) {
        _prefix = prefix;
    }

    @Nonnull
    public String getPrefix() {
        return _prefix;
    }

}
