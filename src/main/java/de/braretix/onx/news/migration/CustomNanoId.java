/*
 * Builds random NanoId strings from a 36-character alphabet of digits and lowercase letters,
 * optionally behind a caller-given prefix; every overload ends in the single call to NanoIdUtils.
 */
package de.braretix.onx.news.migration;

import com.aventrix.jnanoid.jnanoid.NanoIdUtils;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CustomNanoId {

  /**
   * Only digits and lowercase ASCII letters, so generated ids contain no uppercase, '_' or '-'
   * characters.
   */
  public static final char[] CUSTOM_NANO_ID_ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
  public static final int DEFAULT_LENGTH = 12;

  @Nonnull
  public static String randomNanoIdWithPrefix(String prefix) {
    return prefix + randomNanoId(DEFAULT_LENGTH);
  }

  @Nonnull
  public static String randomNanoIdWithPrefix(String prefix, int length) {
    // non-positive lengths fall back to the default length
    return prefix + randomNanoId(length > 0 ? length : DEFAULT_LENGTH);
  }

  @Nonnull
  public static String randomNanoId() {
    return randomNanoId(DEFAULT_LENGTH);
  }

  /**
   * Unlike the prefixed overload, this passes the length on as given, with no fallback for
   * non-positive values.
   */
  @Nonnull
  public static String randomNanoId(int length) {
    return NanoIdUtils.randomNanoId(NanoIdUtils.DEFAULT_NUMBER_GENERATOR, CUSTOM_NANO_ID_ALPHABET, length);
  }

}
