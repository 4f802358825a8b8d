/*
 * Immutable pair of an unsubscribe link's display text and its link. The class-level annotation
 * makes both constructor parameters non-null by default.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UnsubscribeLinkModel {

    private final String _text;
    private final String _link;

    public UnsubscribeLinkModel(String text, String link) {
        _text = text;
        _link = link;
    }

    @Nonnull
    public String getText() {
        return _text;
    }
    @Nonnull
    public String getLink() {
        return _link;
    }

    @Override
    public String toString() {
        // Prints both fields in full, unlike TextAndHtmlMailModelImpl, which abbreviates its
        // bodies.
        return MoreObjects.toStringHelper(this).add("text", _text).add("link", _link).toString();
    }
}
