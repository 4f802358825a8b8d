/*
 * Provides static helpers that turn plain text into HTML for display. They escape and unescape the
 * basic HTML characters, and they turn the [hl]...[/hl] highlight markers into bold markup.
 * highlightedShortenedTextHtmlEscape uses removeHighlightTag and the private merge helper to cut
 * tagged text while keeping the tags balanced. mergeHighlighting puts highlighted snippets back
 * into a full text. createShortenedText shortens text without splitting a detected URL and then
 * turns the URLs into anchors.
 */
package com.ellebex.toro.common.presentation.ui;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.common.shared.util.UrlDetector;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class HTMLUtil {
    
    private HTMLUtil() {
    }
    
    public static String htmlEscape(@Nullable final String string) {
        if (string == null) {
            return null;
        }
        // "&" must be replaced first, or the entities produced by the later steps would be escaped
        // again ("<" would end up as "&amp;lt;"). Single quotes are left as they are.
        return string
                .replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;");
    }

    /**
     * Escaping runs before the marker replacement, so only the literal markers become tags and any
     * markup already in the input stays escaped text. Markers are not checked for balance, and a
     * null input gives empty HTML.
     */
    @Nonnull
    public static SafeHtml highlightedHtmlEscape(@Nullable final String string) {
        // escape everything, then turn the highlight tags [hl]...[/hl] into <strong>...</strong>
        String result = string != null ? SafeHtmlUtils.htmlEscape(string) : "";
        
        result = result.replaceAll("\\[hl\\]", "<strong>");
        result = result.replaceAll("\\[/hl\\]", "</strong>");
        
        return SafeHtmlUtils.fromTrustedString(result);
    }
    
    /**
     * Each snippet is stripped of its markers and every occurrence of that plain text is replaced
     * by the tagged snippet, in the collection's iteration order. For example, origin "red car"
     * with snippet "[hl]red[/hl]" becomes "<strong>red</strong> car".
     */
    public static SafeHtml mergeHighlighting(@Nullable final String originText, @Nullable final Collection<String> highlightedSnippets) {
        if(originText == null) {
            return  SafeHtmlUtils.EMPTY_SAFE_HTML; 
        }
        
        if(highlightedSnippets == null) {
            return SafeHtmlUtils.fromTrustedString(SafeHtmlUtils.htmlEscape(originText));
        }
        
        String result = originText;
        for (String highlightedSnippet : highlightedSnippets) {
            final String searchSnippet = removeHighlightTag(highlightedSnippet);
            result = result.replace(searchSnippet, highlightedSnippet);
        }
        
        return highlightedHtmlEscape(result);
    }
    
    /**
     * Expects highlightedText to be originText with markers inserted. Index j walks
     * highlightedText in step with i, copies any markers found at j before each character, and
     * copies the character itself from originText. Markers after the last origin character are
     * dropped, so "abc" with "a[hl]bc[/hl]d" gives "a[hl]bc".
     */
    @Nonnull
    private static StringBuffer getMergedHighlightingStringBuffer(@Nonnull final String originText, @Nonnull final String highlightedText) {
        final StringBuffer sb = new StringBuffer();
        int j = 0;
        
        for (int i = 0; i < originText.length(); i++) {
            while(highlightedText.startsWith("[hl]", j) || highlightedText.startsWith("[/hl]", j)) {
                final int tagLength = highlightedText.startsWith("[hl]", j) ? 4 : 5;
                sb.append(highlightedText, j, j + tagLength);
                j += tagLength;
            }
            
            sb.append(originText.charAt(i));
            j++;
        }
        
        return sb;       
    }
    
    /**
     * Escapes a text containing [hl]...[/hl] highlight tags and shortens it
     * to displayedLength characters (tags not counted), appending dots.
     * @param string text with highlight tags
     * @param displayedLength maximal number of displayed characters
     * @return the escaped, highlighted and shortened html
     */
    @Nonnull
    public static SafeHtml highlightedShortenedTextHtmlEscape(@Nullable final String string, final int displayedLength) {
        if(string == null) {
            return SafeHtmlUtils.EMPTY_SAFE_HTML;
        }
        
        // The length check counts visible characters only, so the tags never count against
        // displayedLength.
        final String removeHighlightTag = removeHighlightTag(string);
        if(removeHighlightTag.length() <= displayedLength) {
            return highlightedHtmlEscape(string);
        }
        
        // Subtracting 3 leaves room for the appended "..." within displayedLength. A
        // displayedLength below 3 gives substring a negative end index and it throws.
        final String displayedText = removeHighlightTag.substring(0, Math.min(displayedLength - 3, removeHighlightTag.length()));
        final StringBuffer sb = getMergedHighlightingStringBuffer(displayedText, string);
        
        final String s = sb.toString();
        int tagStart = s.lastIndexOf("[hl]");
        int tagEnd = s.lastIndexOf("[/hl]");
        // The cut can fall inside a highlight. For example, "[hl]hello[/hl] world" with length 8
        // merges to "[hl]hello", so "[/hl]" is added and the result is
        // "<strong>hello</strong>...".
        if(tagStart >= 0 && tagStart > tagEnd) {
            sb.append("[/hl]");
        }
        
        sb.append("...");
        return highlightedHtmlEscape(sb.toString());
    }
    
    /**
     * A null input is returned as null.
     */
    public static String removeHighlightTag(final String string) {
        String result = string;
        if (result != null) {
            result = result.replaceAll("\\[hl\\]", "");
            result = result.replaceAll("\\[/hl\\]", "");
        }
        return result;
    }

    /**
     * "&amp;" is replaced last so that "&amp;lt;" becomes "&lt;" and not "<", which mirrors the
     * order used in htmlEscape.
     */
    public static String htmlUnescape(final String html) {
        if (html == null) {
            return null;
        }
        return html
                .replaceAll("&quot;", "\"")
                .replaceAll("&gt;", ">")
                .replaceAll("&lt;", "<")
                .replaceAll("&amp;", "&");
    }

    @Nonnull
    public static String createShortenedText(@Nonnull final String originalText, final int displayedLength, final String domain, final String additionalLinkClassname, final float hysteresisThreshold) {
        List<String> urls = UrlDetector.findUrls(originalText);
        int startIndex = 0;
        int cutIndex = displayedLength;
        // startIndex moves past each matched URL, so a URL that occurs more than once is matched
        // at its next occurrence. If a URL starts before displayedLength but runs past it, the cut
        // moves to the URL's start. For example, a 20-character URL at index 45 with
        // displayedLength 50 sets cutIndex to 45.
        for (String url : urls) {
            int currentIndex = originalText.indexOf(url, startIndex);

            if (currentIndex != -1 && currentIndex < displayedLength) {
                startIndex = currentIndex + url.length();

                // does only happen when url overlaps cut position
                if (currentIndex + url.length() > displayedLength) {
                    cutIndex = currentIndex;
                }
            } else if (currentIndex >= displayedLength) {
                // remaining urls are outside the displayed area
                break;
            }
        }
        String shortenedText = StringUtil.limitStringWithDots(originalText, cutIndex + 3);

        // Don't shorten if we wouldn't gain enough characters by shortening
        if (shortenedText.length() > originalText.length() * hysteresisThreshold) {
            return UrlDetector.addAnchorTags(originalText, 40, UrlDetector.LinkToNewWindow.ONLY_ON_FOREIGN_DOMAIN, domain,
                    additionalLinkClassname, true);
        } else {
            return UrlDetector.addAnchorTags(shortenedText, 40, UrlDetector.LinkToNewWindow.ONLY_ON_FOREIGN_DOMAIN, domain,
                    additionalLinkClassname, true);
        }
    }
}
