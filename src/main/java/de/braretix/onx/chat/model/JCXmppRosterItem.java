/*
 * Immutable roster entry made of seven strings: local user and host, contact user and host, nick,
 * group and subs. Unlike the other XMPP values in this package, every getter is marked
 * CheckForNull, so any field may be null and callers must check before use.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JCXmppRosterItem {
    private final String _localuser;
    private final String _localhost;
    private final String _user;
    private final String _host;
    private final String _nick;
    private final String _group;
    private final String _subs;

    /**
     * Stores all seven arguments as given, without validation; their order here must match the
     * caller's, because all of them are plain strings and a swap would not be caught at compile
     * time.
     */
    public JCXmppRosterItem(final String localuser, final String localhost,
            final String user, final String host, final String nick,
            final String group, final String subs) {
        _localuser = localuser;
        _localhost = localhost;
        _user = user;
        _host = host;
        _nick = nick;
        _group = group;
        _subs = subs;
    }

    @CheckForNull
    public String getLocaluser() {
        return _localuser;
    }

    @CheckForNull
    public String getLocalhost() {
        return _localhost;
    }

    @CheckForNull
    public String getUser() {
        return _user;
    }

    @CheckForNull
    public String getHost() {
        return _host;
    }

    @CheckForNull
    public String getNick() {
        return _nick;
    }

    @CheckForNull
    public String getGroup() {
        return _group;
    }

    @CheckForNull
    public String getSubs() {
        return _subs;
    }

    @Override
    public String toString() {
        // Prints every field, including those that are null.
        return MoreObjects.toStringHelper(this)
                .add("localuser", _localuser)
                .add("localhost", _localhost)
                .add("user", _user)
                .add("host", _host)
                .add("nick", _nick)
                .add("group", _group)
                .add("subs", _subs)
                .toString();
    }

}
