package de.braretix.onx.chat.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The presence the jabber user has.
 */
@ParametersAreNonnullByDefault
public enum JabberPresence {

  /**
   * Connected, current user wants to chat.
   */
  CHAT(true, "chat", 100),

  /**
   * Connected, do not disturb.
   */
  DND(true, "dnd", 90),

   /**
    * Connected, available.
    */
   ONLINE(true, "", 80),

   /**
    * Connected, away.
    */
   AWAY(true, "away", 70),
   
   /**
    * Connected, extended away.
    */
   XA(true, "xa", 60),

  /**
   * Offline, connection in progress.
   */
   CONNECTING(false, "", 50),
   /**
    * Offline, disconnected.
    */
   OFFLINE(false, "", 40),
   /**
    * Unknown state.
    */
   UNKNOWN(false, "", 30);

  private final boolean _connected;
  private final String _show;
  private final int _priority;

  private JabberPresence(final boolean connected, final String show, final int priority) {
    _connected = connected;
    _show = show;
    _priority = priority;
  }

  /**
   * @return true, if connected, false otherwise
   */
  public boolean isConnected() {
    return _connected;
  }

  /**
   * @return what the jabber presence stanza element sets for this presence
   */
  @Nonnull
  public String getShow() {
    return _show;
  }

  /**
   * Falls from 100 (CHAT) to 30 (UNKNOWN) in declaration order, and every connected state ranks
   * above every disconnected one.
   */
  public int getPriority() {
    return _priority;
  }

  /**
   * True, if available to chat
   * 
   * @return true, for {@link #ONLINE} and {@link #CHAT}
   */
  public boolean isAvailable() {
    return this == ONLINE || this == CHAT;
  }
}
