/*
 * Turns plain user text into HTML with clickable links. The text is trimmed (null becomes empty),
 * HTML-escaped, passed to the URL detector with the system domain, and its newlines are turned
 * into <br /> tags.
 */
package de.braretix.onx.common.shared.server.util;

import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.shared.util.UrlDetector;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;

@ParametersAreNonnullByDefault
public class HtmlUtil {

    private static final Integer MAX_DISPLAYED_URL_CHARS = 20;

    @Nonnull
    public static String addAnchorTags(@Nullable String text, ServerUrlUtil serverUrlUtil, UrlDetector.LinkToNewWindow targetRule) {
        // Escaping runs before link detection, so the anchor tags the detector inserts are not
        // escaped themselves.
        return UrlDetector.addAnchorTagsUnsafe(
            HTMLEscaper.escape(StringUtils.trimToEmpty(text)),
            MAX_DISPLAYED_URL_CHARS,
            targetRule,
            serverUrlUtil.getSystemDomain(),
            null).replaceAll("\n", "<br />");
    }

    @Nonnull
    public static final String removeHighlightTag(String string) {
        // The optional slash makes one pattern strip both [hl] and [/hl].
        return string.replaceAll("\\[/?hl\\]", "");
    }

}
