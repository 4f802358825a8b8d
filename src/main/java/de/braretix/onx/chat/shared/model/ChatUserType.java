package de.braretix.onx.chat.shared.model;

import javax.annotation.Nonnull;

/**
 * An enum to represent the type of the User like a person or a notification type.
 */
public enum ChatUserType {
  USER(""), NOTIFICATION("notification.");
  
  private final String _prefix;

  private ChatUserType(@Nonnull String prefix) {
    this._prefix = prefix;
  }
  
  @Nonnull
  public String getPrefix() {
    return _prefix;
  }

  /**
   * Only non-empty prefixes are matched, so USER is the fallback for any login that doesn't start
   * with "notification.".
   */
  @Nonnull
  public static ChatUserType getType(@Nonnull final String login) {
    for (final ChatUserType type : ChatUserType.values()) {
      final String prefix = type._prefix;
      if (!prefix.isEmpty() && login.startsWith(prefix)) {
        return type;
      }
    }
    return USER;
  }

  @Nonnull
  public String toLogin(@Nonnull final String username) {
    // Inverse of getType: NOTIFICATION.toLogin("x") gives "notification.x", USER leaves the name
    // unchanged.
    return _prefix + username;
  }
  
}
