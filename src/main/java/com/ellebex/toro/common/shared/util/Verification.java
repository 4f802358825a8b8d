package com.ellebex.toro.common.shared.util;

import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Checks of user supplied values.
 */
public final class Verification
{
  /**
   * local part "@" domain: the local part of letters, digits and the characters allowed unquoted by RFC 5322 (dots
   * not at the start or end and not doubled), the domain of at least two dot separated labels of letters, digits and
   * inner hyphens, ending in a top level domain of at least two letters.
   */
  private static final Pattern EMAIL = Pattern.compile(
      "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
          + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

  private static final int MAX_EMAIL_LENGTH = 254;

  private Verification()
  {
    // utility class
  }

  /**
   * @return whether the value is a syntactically valid email address; null is not
   */
  public static boolean verifyEmail(@Nullable final String email)
  {
    return email != null && email.length() <= MAX_EMAIL_LENGTH && EMAIL.matcher(email).matches();
  }
}
