/*
 * Immutable value holding an XMPP message's type, sender, recipient, subject and body as strings.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JCXmppMessage {
    private final String _type;
    private final String _from;
    private final String _to;
    private final String _subject;
    private final String _body;

    public JCXmppMessage(final String type, final String from, final String to,
            final String subject, final String body) {
        _type = type;
        _from = from;
        _to = to;
        _subject = subject;
        _body = body;
    }

    @Nonnull
    public String getType() {
        return _type;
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
    public String getSubject() {
        return _subject;
    }

    @Nonnull
    public String getBody() {
        return _body;
    }

    @Override
    public String toString() {
        // The body is replaced by a fixed marker, so toString output never contains message
        // content; the type, sender, recipient and subject appear as they are.
        return MoreObjects.toStringHelper(this)
                .add("type", _type)
                .add("from", _from)
                .add("to", _to)
                .add("subject", _subject)
                .add("body", "[body]")
                .toString();
    }

}
