/*
 * Adds a locale string to the inherited check context and exposes it through
 * AuthorizationCheckContextWithLocale. Two shared instances are prebuilt for the "de" and "en"
 * locales.
 */
package de.braretix.onx.authorization.business;

import javax.annotation.Nonnull;

public class EverythingAllowedAuthorizationCheckContextWithLocale extends EverythingAllowedAuthorizationCheckContext
    implements AuthorizationCheckContextWithLocale
{
  /**
   * Built once at class load and shared by all callers. The locale field is final, so these
   * instances never change after construction.
   */
  public static final EverythingAllowedAuthorizationCheckContextWithLocale DE = new EverythingAllowedAuthorizationCheckContextWithLocale("de");
  public static final EverythingAllowedAuthorizationCheckContextWithLocale EN = new EverythingAllowedAuthorizationCheckContextWithLocale("en");

  private final String _locale;

  public EverythingAllowedAuthorizationCheckContextWithLocale(@Nonnull final String locale)
  {
    _locale = locale;
  }

  @Override
  public final String getLocale()
  {
    return _locale;
  }
}
