package de.braretix.onx.searchnew.shared.model;

import javax.annotation.Nonnull;

/**
 * Builds and splits the compound id strings of the search index, "TYPE,ID" (the same form
 * ItemId.parse reads), e.g. "ENTITY,42". The id part may itself contain commas; only the first
 * comma separates.
 */
public final class CompoundIdStringUtil {

  public static final char SEPARATOR = ',';

  private CompoundIdStringUtil() {
  }

  @Nonnull
  public static String getCompoundIdSearchString(@Nonnull final String id, @Nonnull final String type) {
    return type + SEPARATOR + id;
  }

  /**
   * The id part of a compound id string. Throws IllegalArgumentException if the string has no
   * separator.
   */
  @Nonnull
  public static String parseStringId(@Nonnull final String compoundId) {
    return compoundId.substring(separatorIndex(compoundId) + 1);
  }

  /**
   * The type part of a compound id string. Throws IllegalArgumentException if the string has no
   * separator.
   */
  @Nonnull
  public static String parseType(@Nonnull final String compoundId) {
    return compoundId.substring(0, separatorIndex(compoundId));
  }

  private static int separatorIndex(@Nonnull final String compoundId) {
    final int index = compoundId.indexOf(SEPARATOR);
    if (index < 0) {
      throw new IllegalArgumentException("'" + compoundId + "' is no compound id of the form 'TYPE,ID'");
    }
    return index;
  }
}
