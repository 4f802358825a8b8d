/*
 * Carries one flag, fixed at construction, that says whether starting a chat is allowed.
 */
package de.braretix.profile.api.model;

public class ProfileSettings {

  private final boolean _isAllowedToStartChat;

  public ProfileSettings(final boolean isAllowedToStartChat) {
    _isAllowedToStartChat = isAllowedToStartChat;
  }

  public boolean isAllowedToStartChat() {
    return _isAllowedToStartChat;
  }

}
