/*
 * A server event reporting a new presence for a JID; getFrom returns that JID.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.chat.integration.admin.JID;
import de.braretix.onx.chat.shared.model.JabberPresence;
import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JCXmppUserPresenceUpdateEvent implements ServerEvent {
    private final JabberPresence _presence;
    private final JID _jid;

    public JCXmppUserPresenceUpdateEvent(final JID jid, final JabberPresence presence) {
        _presence = presence;
        _jid = jid;
    }

    @Nonnull
    public JID getFrom() {
        return _jid;
    }

    @Nonnull
    public JabberPresence getPresence() {
        return _presence;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("jid", _jid)
                .add("presence", _presence)
                .toString();
    }

}
