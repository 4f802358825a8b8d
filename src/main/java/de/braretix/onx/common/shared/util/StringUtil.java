package de.braretix.onx.common.shared.util;

import com.google.common.base.CharMatcher;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class StringUtil {
  public static final String EMPTY = "";

  /** Zero width space, used for wrapping long words in browsers */
  private static final char ZERO_WIDTH_SPACE = (char)0x200b;

  private static final int NO_BREAK_MAX_LEN = 10;

  private static final String NORMALIZE_TO_SINGLE_WHITE_SPACE = "\\s+";

  /**
   * Shortens the given string to the given maximum length and appends "..." to
   * make shortening visible - if needed.
   * 
   * @param maxChars the maximum number of characters the string should contain.
   */
  @Nonnull
  public static String limitStringWithDots(@Nullable String s, int maxChars) {
    if (s == null) {
      return EMPTY;
    }
    if (s.length() <= maxChars) {
      return s;
    }
    // Needs maxChars of at least 3 whenever shortening happens, otherwise substring throws.
    // "abcdefgh" with 6 gives "abc...".
    return s.substring(0, maxChars - 3) + "...";
  }

  public static boolean isBlank(@Nullable String string) {
    // trim strips only characters up to U+0020, so other Unicode whitespace counts as content.
    return string == null || string.trim().length() == 0;
  }

  public static boolean isEmpty(@Nullable String string) {
    return string == null || string.length() == 0;
  }

  @Nonnull
  public static String join(List<? extends Object> strings, String delimiter) {
    if (strings.isEmpty()) {
      return EMPTY;
    }
    // shortcut for the most often used cases
    if (strings.size() == 1) {
      return strings.get(0).toString();
    }
    Iterator<?> iterator = strings.iterator();
    StringBuilder sb = new StringBuilder();
    sb.append(iterator.next());
    while (iterator.hasNext()) {
      sb.append(delimiter);
      sb.append(iterator.next());
    }
    return sb.toString();
  }

  @Nonnull
  public static String breakWord(String s) {
    StringBuilder result = new StringBuilder();
    int noBreak = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      result.append(c);
      // Whitespace resets the run. Every 10th consecutive non-whitespace character is followed by
      // a zero width space, so a 25-character word gets two.
      if (CharMatcher.whitespace().matches(c)) {
        noBreak = 0;
      } else {
        noBreak++;
      }
      if (noBreak >= StringUtil.NO_BREAK_MAX_LEN) {
        result.append(ZERO_WIDTH_SPACE);
        noBreak = 0;
      }
    }
    return result.toString();
  }


  public static int countWords(@Nullable String s) {
    if (s == null) {
      return 0;
    }
    // Leading whitespace yields an empty first part, which the check below skips, so "  a b"
    // counts 2.
    String[] parts = s.split(StringUtil.NORMALIZE_TO_SINGLE_WHITE_SPACE);
    int count = 0;
    for (String part : parts) {
      if (!part.matches("\\s*")) {
        count++;
      }
    }
    return count;
  }

  /**
   * Parses strings like "20px" or "20" and returns the number (20).
   * 
   * @throws NumberFormatException
   *           if thrown by {@link Integer#parseInt(String)}.
   */
  public static int parsePixels(@Nullable String px) throws NumberFormatException {
    if (px == null) {
      // Null is reported as a NumberFormatException so callers handle one exception type.
      throw new NumberFormatException();
    }
    String clean = px.trim();
    // Only the lower-case suffix is stripped: "20 px" gives 20, while "20PX" throws.
    if (clean.endsWith("px")) {
      clean = clean.substring(0, clean.length() - 2).trim();
    }
    return Integer.parseInt(clean);
  }

  /**
   * like {@link #parsePixels(String)} but returns the given default value if
   * parsing fails.
   */
  public static int parsePixels(@Nullable String px, int def) {
    if (isBlank(px)) {
      return def;
    }
    try {
      return parsePixels(px);
    } catch (NumberFormatException ignored) {
      return def;
    }
  }

  /**
   * Returns the given string if it has a content else default value.
   */
  @Nonnull
  public static String defaultIfBlank(@Nullable String s, String defaultValue) {
    return isBlank(s) ?  defaultValue : s;
  }

  /**
   * Normalizes a search expression for comparison by lower-case and remove redundant spaces.
   */
  @Nonnull
  public static String normalizeSearch(@Nullable String search) {
    if (search == null) {
      return StringUtil.EMPTY;
    }
    // For example, "  Foo   Bar " becomes "foo bar". toLowerCase uses the default locale.
    return search.toLowerCase()
        .replaceAll(StringUtil.NORMALIZE_TO_SINGLE_WHITE_SPACE, " ")
        .trim();
  }

  /**
   * Squeezes the white space in the given string. Remove white space, but keeps
   * a new line.
   * 
   * @param text the text to squeeze
   */
  @Nonnull
  public static String squeezeHtml(String text) {
    // Each whitespace run becomes one '\n' if it contains a newline, else one space. Trailing
    // whitespace is dropped, so " a \n  b  " gives " a\nb".
    final StringBuilder result = new StringBuilder(text.length());
    boolean lastWs = false;
    boolean lineBreak = false;
    for (char ch : text.toCharArray()) {
      // Once set, the newline flag survives further whitespace until the next non-whitespace
      // character.
      lineBreak |= (ch == '\n');
      if (CharMatcher.whitespace().matches(ch)) {
        lastWs = true;
      } else {
        if (lineBreak) {
          result.append('\n').append(ch);
          lineBreak = false;
        } else if (lastWs) {
          result.append(' ').append(ch);
        } else {
          result.append(ch);
        }
        lastWs = false;
      }
    }
    return result.toString();
  }
}
