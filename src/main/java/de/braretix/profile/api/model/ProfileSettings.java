/*
 * Holds two profile flags that are set once in the constructor and then only read through getters.
 * There are no defaults, so callers must supply both values.
 */
package de.braretix.profile.api.model;

public class ProfileSettings {

  private final boolean _isProfileImageLegalAgreementRequired;
  private final boolean _isAllowedToStartChat;

  public ProfileSettings(
    final boolean isProfileImageLegalAgreementRequired,
    final boolean isAllowedToStartChat
  ) {
    _isProfileImageLegalAgreementRequired = isProfileImageLegalAgreementRequired;
    _isAllowedToStartChat = isAllowedToStartChat;
  }

  public boolean isProfileImageLegalAgreementRequired() {
    return _isProfileImageLegalAgreementRequired;
  }

  public boolean isAllowedToStartChat() {
    return _isAllowedToStartChat;
  }
}
