/*
 * Immutable value holding the sender, recipient and raw stanza text of an XMPP stanza.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JCXmppStanza {
    private final String _from;
    private final String _to;
    private final String _stanza;

    public JCXmppStanza(final String from, final String to, final String stanza) {
        _from = from;
        _to = to;
        _stanza = stanza;
    }

    @Nonnull
    public String getFrom() {
        return _from;
    }

    @Nonnull
    public String getTo() {
        return _to;
    }

    @Nonnull
    public String getStanza() {
        return _stanza;
    }

    @Override
    public String toString() {
        // The stanza text is replaced by a fixed marker in toString, so only the sender and
        // recipient appear in logs.
        return MoreObjects.toStringHelper(this)
                .add("from", _from)
                .add("to", _to)
                .add("stanza", "[stanza]")
                .toString();
    }

}
