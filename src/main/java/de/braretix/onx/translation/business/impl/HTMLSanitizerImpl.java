package de.braretix.onx.translation.business.impl;

import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.translation.business.HTMLSanitizer;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link HTMLSanitizer} using JSoup's safelist.
 */
@Service
@ParametersAreNonnullByDefault
public class HTMLSanitizerImpl implements HTMLSanitizer
{
    /**
     * Custom attributes allowed on all elements, listed separately from the accessibility attributes.
     */
    private final String[] _customAttributes = {"class", "contenteditable", "draggable", "focusable", "style", "translate"};

    /**
     * Allowed on every element together with the custom attributes, through the ":all" entries at
     * the end of the safelist.
     */
    private final String[] _accessibilityAttributes = {"aria-disabled", "aria-expanded", "aria-hidden", "aria-pressed", "role", "tabindex"};
    /**
     * Anything not listed here is removed: unknown tags are dropped with their contents kept, and
     * unlisted attributes are stripped. Additions widen what passes, including "style" and "class"
     * on every element.
     */
    private final Safelist _safelist =
        // default list as a base
        Safelist.relaxed()
            // allow preserving the system domain links
            .preserveRelativeLinks(true)
            // additional tags
            .addTags("article", "button", "s")
            .addTags("app-profile-image-avatar", "app-prosemirror-drive-video", "app-video-preview", "fa-icon", "mat-icon", "path", "svg", "video")
            // additional attributes for <a>
            .addAttributes("a", "target")
            // additional attributes for <app-prosemirror-drive-video>
            .addAttributes("app-prosemirror-drive-video", "id", "width", "height", "title")
            // additional attributes for <button>
            .addAttributes("button", "type", "title")
            // additional attributes for <h*>
            .addAttributes("h1", "data-id")
            .addAttributes("h2", "data-id")
            .addAttributes("h3", "data-id")
            // additional attributes for <li>
            .addAttributes("li", "data-list")
            // additional attributes for <mat-icon>
            .addAttributes("mat-icon", "role", "data-mat-icon-type")
            // additional attributes for <path>
            .addAttributes("path", "fill", "d")
            // additional attributes for <svg>
            .addAttributes("svg", "data-icon", "data-prefix", "role", "viewBox")
            // additional attributes for <video>
            .addAttributes("video", "playsinline", "poster", "preload")
            // attributes allowed on all elements
            .addAttributes(":all", _accessibilityAttributes)
            .addAttributes(":all", _customAttributes);

    /**
     * Pretty printing is off so cleaning adds no line breaks or indentation to the translated
     * markup.
     */
    private final Document.OutputSettings _outputSettings = new Document.OutputSettings().prettyPrint(false);

    private final String _systemDomainPrefix;

    @Autowired
    public HTMLSanitizerImpl(ServerUrlUtil serverUrlUtil)
    {
        // Base URI for cleaning: relative links are checked against it and kept only because one
        // is given; preserveRelativeLinks keeps them as written instead of turning them absolute.
        _systemDomainPrefix = serverUrlUtil.getSystemDomainPrefix();
    }

    @Nonnull
    @Override
    public String sanitize(String html)
    {
        // Input is parsed as a body fragment, so a full document is reduced to its body content.
        return Jsoup.clean(html, _systemDomainPrefix, _safelist, _outputSettings);
    }
}
