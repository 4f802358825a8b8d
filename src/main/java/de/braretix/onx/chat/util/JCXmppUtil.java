/*
 * Builds XMPP JIDs for chat users and reads person ids back out of them. A person id becomes the
 * node part through the USER login prefix, which is empty, so id 42 gives node "42". Parsing goes
 * the other way by handing the node to ChatLogin and taking its person id.
 */
package de.braretix.onx.chat.util;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;

import de.braretix.onx.chat.integration.admin.JID;
import de.braretix.onx.chat.model.ChatLogin;
import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides utilities around JCXmpp
 */
@ParametersAreNonnullByDefault
public final class JCXmppUtil {

  /**
   * The two-argument form passes a null resource.
   */
  @Nonnull
  public static JID getJid(final PersonId id, final String domain) {
    return getJid(id, domain, null);
  }

  @Nonnull
  public static JID getJid(final PersonId id, final String domain, @Nullable final String resource) {
    return getJid(ChatUserType.USER.toLogin(Long.toString(id.getId())), domain, resource);
  }

  @Nonnull
  public static JID getJid(final String id, final String domain,
      @Nullable final String resource) {
    return new JID(id, domain, resource);
  }

  @Nonnull
  public static JID getJid(final String value) {
    return new JID(value);
  }

  /**
   * Returns null when ChatLogin.parse yields null for the node. The nonnull variant below turns
   * that null into an InvalidIdServiceException that includes the jid text.
   */
  @CheckForNull
  public static PersonId parsePersonIdFromJid(final String jid) {
    final JID fromJId = new JID(jid);
    final ChatLogin chatLogin = ChatLogin.parse(fromJId.getNode());
    return chatLogin == null ? null : chatLogin.getPersonId();
  }

  @Nonnull
  public static PersonId parseNonnullPersonIdFromJid(final String jid) throws InvalidIdServiceException {
    final PersonId personId = parsePersonIdFromJid(jid);
    if (personId == null) {
      throw new InvalidIdServiceException("invalid jid: " + jid);
    }
    return personId;
  }

}
