/*
 * Holds the settings a login page is built from: which account features are on, footer links,
 * title, favicon, and the offered and default languages. All fields are final, but the lists are
 * stored as given, so a caller that changes them later changes this object too.
 */
package de.braretix.onx.server.model;

import com.ellebex.toro.common.shared.model.LoginFooterConfig;

import java.util.List;

public class LoginConfig {
  private final boolean _accountActivationEnabled;
  private final boolean _passwordResetEnabled;
  private final List<LoginFooterConfig> _footerLinks;
  private final String _platformTitle;
  private final String _favIcon;
  private final boolean _microsoftTeamsEnabled;
  private final List<String> _availableLanguages;
  private final String _defaultLanguage;

  /**
   * Values are stored unchecked; nulls are kept as passed.
   */
  public LoginConfig(
      final boolean accountActivationEnabled,
      final boolean passwordResetEnabled,
      final List<LoginFooterConfig> footerLinks,
      final String platformTitle,
      final String favIcon,
      final boolean microsoftTeamsEnabled,
      final List<String> availableLanguages,
      final String defaultLanguage) {
    _accountActivationEnabled = accountActivationEnabled;
    _passwordResetEnabled = passwordResetEnabled;
    _footerLinks = footerLinks;
    _platformTitle = platformTitle;
    _favIcon = favIcon;
    _microsoftTeamsEnabled = microsoftTeamsEnabled;
    _availableLanguages = availableLanguages;
    _defaultLanguage = defaultLanguage;
  }

  public boolean isAccountActivationEnabled() {
    return _accountActivationEnabled;
  }

  public boolean isPasswordResetEnabled() {
    return _passwordResetEnabled;
  }

  public boolean isMicrosoftTeamsEnabled() {
    return _microsoftTeamsEnabled;
  }

  public List<LoginFooterConfig> getFooterLinks() {
    return _footerLinks;
  }

  public String getPlatformTitle() {
    return _platformTitle;
  }

  public String getFavIcon() {
    return _favIcon;
  }

  /**
   * Language codes the login page can be shown in.
   */
  public List<String> getAvailableLanguages() {
    return _availableLanguages;
  }

  public String getDefaultLanguage() {
    return _defaultLanguage;
  }
}
