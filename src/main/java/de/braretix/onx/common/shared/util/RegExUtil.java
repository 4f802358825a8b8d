/*
 * Converts wildcard patterns into regular-expression strings. The list form splits on whitespace,
 * semicolons or commas, converts each entry with the single-pattern method, wraps it in
 * parentheses and joins the results with "|". Each converted pattern is anchored with ^ and $.
 */
package de.braretix.onx.common.shared.util;

import javax.annotation.Nonnull;

public final class RegExUtil {

  private RegExUtil() {
    // utility class
  }

  @Nonnull
  public static String wildcardsListToRegExString(@Nonnull String wildcards) {
    // A run of separators yields empty entries, which the loop skips; for example "*.txt; a?"
    // gives "(^(.*)\.txt$)|(^a(.)$)", and empty input gives "".
    String[] ws = wildcards.split("\\s|;|,");
    StringBuffer r = new StringBuffer();
    boolean first = true;
    for (String w : ws) {
      if (w.equals("")) {
        continue;
      }
      if (!first) {
        r.append("|");
      }
      r.append("(");
      r.append(wildcardsToRegExString(w));
      r.append(")");
      first = false;
    }
    return r.toString();
  }

  @Nonnull
  public static String wildcardsToRegExString(@Nonnull String w) {
    StringBuffer r = new StringBuffer();
    r.append('^');
    for (int i = 0; i < w.length(); i++) {
      char c = w.charAt(i);
      switch (c) {
        case '.':
        case '|':
        case '(':
        case ')':
        case '+':
        case '^':
        case '$':
        case '\\':
        case '{':
        case '[':
          // These metacharacters get a backslash so they match literally; for example "a.b"
          // becomes ^a\.b$.
          r.append('\\').append(c);
          break;
        case '?':
          r.append("(.)");
          break;
        case '*':
          r.append("(.*)");
          break;
        default:
          r.append(c);
          break;
      }
    }
    r.append('$');
    return r.toString();
  }
}
