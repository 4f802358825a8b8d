package de.braretix.onx.common.shared.util;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * URL Detector for detecting and transforming text URLs to anchor tags. They
 * can be opening in a new windows, skipping on foreign domain links and
 * cutting displayed text to a certain N characters. The cutting is done by
 * using the default shorten method, splitting the URL in two halves and inlines
 * "..." between them.
 */
public class UrlDetector {
  
  /**
   * Capturing groups are numbered by their opening parentheses. Adding or removing one shifts the
   * indices held in the GROUP_ constants below.
   */
  private static final String PATTERN = "\\b" // Keyword Separator
      +
      "(" + "(?:" + "((?:https?|ftp|file):(?://|[a-z0-9%]))" + // URL prefix e.g. http://, ftp://, file://
      "|ww\\d{1,3}" + // special case WWW
      "|www\\d{0,3}[.]" + // normal with continuous special case WWW (e.g.
                          // www2., www..)
      ")" + "(?:" + "[^\\s()<>]+" + // non-bracket character
      "|" + "\\(?:" + // opening bracket
      "([^\\s()<>]+" + // This block matches nested brackets one level deep.
      "|" + "(?:" + "\\([^\\s()<>]+\\)" + ")" + ")*" + "\\)" + ")+" + // closing
                                                                        // bracket
      "(?:" + "\\(" + "([^\\s()<>]+" + // This block matches nested brackets
                                       // one level deep.
      "|" + "(?:" + "\\([^\\s()<>]+\\)" + ")" + ")*" + "\\)" + "|" +
      "[^\\s" + // Everything up to a white space character
      "`" + // Except the backtick and the following characters
      "!" + "(" + ")" + "\\[\\]" + // Square brackets
      "{};:'\".,<>?" + "«" + "»" + "“" + "”" + "‘" + "’" + "]" + ")" + ")" + // end of
                                                                              // the URL
                                                                              // part
      "|" + "((mailto:)?" + // mailto: optional
      "([A-Za-z0-9._%+-]+" + // Username
      "@" + "[A-Za-z0-9.-]+" + // Domain
      "\\.[A-Za-z]{2,63})" + // Domain extension
      ")"; // End group
           // 2 is the protocol
           // 5 is the complete mail address

  /**
   * Case-insensitive pattern for URLs and mail addresses.
   */
  private static final RegExp URL_PATTERN = RegExp.compile(PATTERN, "i");
  
  private static final int GROUP_FULL_MATCH = 0;
  private static final int GROUP_URL_PROTOCOL = 2;
  private static final int GROUP_MAIL = 5;
  private static final int GROUP_MAILTO = 6;
  

  /**
   * Compiled on each call with the global flag. The replacement follows RegExp.replace syntax, so
   * "$" sequences refer to groups.
   */
  public static String replaceUrls(String input, String replacement) {
    // global flag, so that every URL is replaced
    return RegExp.compile(PATTERN, "gi").replace(input, replacement);
  }

  /**
   * Represents either a MatchResult or some not previously matched string.
   */
  private static final class MatchResultOrRestString {
    /**
     * Exactly one of the two fields is set. toString returns the matched text or the rest string.
     */
    private final MatchResult _matchResult;
    private final String _restString;

    private MatchResultOrRestString(final MatchResult mr, final String rest) {
      _matchResult = mr;
      _restString = rest;
    }

    @Override
    public String toString() {
      return _matchResult != null ? _matchResult.getGroup(GROUP_FULL_MATCH) : _restString;
    }
  }

  private static final List<MatchResultOrRestString> findAllMatches(final String input,
      final RegExp pattern) {
    String tmp = input;
    // The pattern has no global flag, so exec always searches from the start. That is why the
    // consumed prefix is cut off before each next search, and "\b" then treats the cut point as a
    // string start.
    MatchResult m = pattern.exec(tmp);
    final List<MatchResultOrRestString> result = new ArrayList<MatchResultOrRestString>();
    while (m != null) {
      if (m.getIndex() > 0) {
        result.add(new MatchResultOrRestString(null, tmp.substring(0, m.getIndex())));
      }
      result.add(new MatchResultOrRestString(m, null));
      tmp = tmp.substring(m.getIndex() + m.getGroup(GROUP_FULL_MATCH).length());
      m = pattern.exec(tmp);
    }
    result.add(new MatchResultOrRestString(null, tmp));
    return result;
  }

  /**
   * Shortens the given href, keeping at most maxLength characters.
   * 
   * @param maxLength the maximum length of the resulting string
   * @param s the string to shorten
   * @param start the index in s at which the displayed part starts.
   */
  @Nonnull
  public static String shorten(@Nullable final Integer maxLength, @Nonnull final String s, final int start) {
    final int l = s.length();
    if (maxLength != null && maxLength.intValue() < l - start) {
      final int i = (maxLength.intValue() - 3) / 2;
      final int j = i + ((maxLength.intValue() - 3) % 2);
      // s2 and s3 are exclusive, so they can be s.length at most
      final int s2 = Math.min(start + j, l);
      final int s3 = Math.min(l - i, l);
      return new StringBuilder(s.substring(start, s2))
          .append("...")
          .append(s.substring(s3, l))
          .toString();
    } else {
      return s.substring(start, l);
    }
  }

  /**
   * Find all URLs in the given String, returning a List of these String. Note
   * that a String returned by this method may look like 'google.org' instead of
   * 'http://google.org' since detection is quite loose on what it considers to
   * be an URL.
   * 
   * @param input the String to search for URLs in
   * @return List of String instances, each representing one found URL.
   */
  public static List<String> findUrls(final String input) {
    final List<MatchResultOrRestString> allMatches = findAllMatches(input, URL_PATTERN);
    final List<String> result = new ArrayList<String>(allMatches.size());
    for (final MatchResultOrRestString m : allMatches) {
      if (m._matchResult != null) {
        result.add(m._matchResult.getGroup(GROUP_FULL_MATCH));
      }
    }
    return result;
  }

  /**
   * Get the domain for the given URL.
   * 
   * @param urlString the URL to extract the domain form
   * @param withProtocol if true the protocol is included in the result string
   * @return the domain extracted form the given URL
   */
  public static String getDomain(final String urlString, final boolean withProtocol) {
    String domain = urlString;
    domain = domain.replaceFirst("^[^:/?#]+://", "");
    final RegExp rexp = RegExp.compile("[/?!#]+");
    final MatchResult m = rexp.exec(domain);
    if (m != null) {
      domain = domain.substring(0, m.getIndex());
    }
    if (withProtocol == false) {
      return domain;
    } else {
      final String cDomain = urlString;
      return cDomain.substring(0, cDomain.indexOf(domain) + domain.length());
    }
  }

  public static boolean urlOnSameDomain(final String url, final String domain) {
    if (domain == null || url == null) {
      return false;
    }
    final String lowerDomain = domain.toLowerCase();
    // Comparing both forms lets domain be given with or without a protocol, ignoring case.
    return getDomain(url, true).toLowerCase().equals(lowerDomain)
        || getDomain(url, false).toLowerCase().equals(lowerDomain);
  }

  public enum LinkToNewWindow {
    /** Always open links in a new Window */
    ALWAYS,
    /**
     * Open links in a new Window. Only on a foreign domains. The domain needs
     * to be set.
     */
    ONLY_ON_FOREIGN_DOMAIN,
    /** Always open links in the same (current) Window */
    NEVER;
  }

  /**
   * Searches for URLs in the given string and converts given URL to HTML
   * anchors. The given string is before assumed to be a plain text string.
   * 
   * @param input the input string to parse
   * @param maxLength the max number of displayed characters, if null the links
   *          won't be shortened 
   * @param linkingRule how the anchors should open
   * @param domain domain needed for linkingRule ONLY_ON_FOREIGN_DOMAIN
   * @param replaceNewlines if true new lines (\n) will be replaced by nl tags (&lt;br/&gt;)
   * @return a safe (for HTML) formated string of input
   */
  @Nonnull
  public static String addAnchorTags(
          @Nonnull final String input,
          @Nullable final Integer maxLength,
          @Nonnull final LinkToNewWindow linkingRule,
          @Nullable final String domain,
          @Nullable final String additionalLinkClassname,
          final boolean replaceNewlines) {
    // Escaping happens before anchors are added so only the inserted tags are markup. Newlines
    // become <br/> afterwards so those tags stay unescaped.
    String safeText = ClientStringUtil.htmlEscape(input);
    if (replaceNewlines) {
      safeText = safeText.replaceAll("\n", "<br/>");
    }
    return addAnchorTagsUnsafe(safeText, maxLength, linkingRule, domain, additionalLinkClassname);
  }

  /**
   * Searches for URLs in the given string and converts given URL to HTML
   * anchors. The given string is before assumed to be a HTML safe string.
   * 
   * @param input the input string to parse
   * @param maxLength the max number of displayed characters, if null the links
   *          won't be shortened
   * @param linkingRule how the anchors should open
   * @param domain domain needed for linkingRule ONLY_ON_FOREIGN_DOMAIN
   * @return a safe (for HTML) formated string of input
   */
  @Nonnull
  public static String addAnchorTagsUnsafe(
          @Nonnull String input,
          @Nullable final Integer maxLength,
          @Nonnull final LinkToNewWindow linkingRule,
          @Nullable final String domain,
          @Nullable String additionalLinkClassname) {
    final List<MatchResultOrRestString> allMatches = findAllMatches(input, URL_PATTERN);
    final StringBuilder sb = new StringBuilder(input.length() + 100 * allMatches.size());

    for (final MatchResultOrRestString mr : allMatches) {
      final MatchResult m = mr._matchResult;
      if (m == null) {
        sb.append(mr._restString);
        continue;
      }
      final String completeUrl = getProtocolIfMissing(m) + m.getGroup(0);
      final int start = getProtocolLength(m);
      final String displayUrl = shorten(maxLength, completeUrl, start);
      sb.append("<a href=\"").append(completeUrl).append("\"");
      // Mail links always get a new window, whatever the linking rule.
      if (addTargetBlank(linkingRule, domain, completeUrl, m)) {
        sb.append(" target=\"_blank\"")
        // Stop sending referral information, and prevent the destination page sending referral info
        // via scripting (improve user security).
          .append(" rel=\"noreferrer noopener\"");
      }
      if (!StringUtil.isEmpty(additionalLinkClassname)) {
        sb.append(" class=\"" + additionalLinkClassname + "\"");
      }
      sb.append(" title=\"")
          .append(completeUrl)
          .append("\">")
          .append(displayUrl)
          .append("</a>");
    }
    return sb.toString();
  }

  private static boolean addTargetBlank(
          @Nonnull final LinkToNewWindow linkingRule,
          @Nullable final String domain,
          @Nonnull final String completeUrl,
          @Nonnull final MatchResult m) {
    if (isMailUrl(m)) {
      return true;
    } else {
      switch (linkingRule) {
        case NEVER: return false;
        case ONLY_ON_FOREIGN_DOMAIN: return !urlOnSameDomain(completeUrl, domain);
        case ALWAYS: return true;
        // Reached only by an enum constant not listed above.
        default: return true;
      }
    }
  }

  private static String getProtocolIfMissing(@Nonnull final MatchResult m) {
    if (isMailUrl(m)) {
      return StringUtil.isEmpty(m.getGroup(GROUP_MAILTO)) ? "mailto:" : "";
    }
    if (StringUtil.isEmpty(m.getGroup(GROUP_URL_PROTOCOL))) {
      return "http://";
    } else {
      return "";
    }
  }
  
  private static int getProtocolLength(@Nonnull final MatchResult m) {
    if (!StringUtil.isEmpty(m.getGroup(GROUP_URL_PROTOCOL))) {
      return m.getGroup(GROUP_URL_PROTOCOL).length();
    }
    // Also used when the prefix was added. 7 is the length of "mailto:" too, so mail links are
    // displayed without that prefix.
    return "http://".length();
  }
  
  private static boolean isMailUrl(@Nonnull final MatchResult m) {
    return !StringUtil.isEmpty(m.getGroup(GROUP_MAIL));
  }
}
