/*
 * Immutable result returned by EmailRenderService.renderEmail. Every field is checked for null at
 * construction, and the getters hand the stored values out directly.
 */
package de.braretix.mail;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.nio.charset.Charset;

import javax.annotation.Nonnull;

/**
 * The result of rendering one mail template: text part, html part, the attachments both parts
 * refer to, and the charset the parts are to be sent in.
 */
public final class RenderedEmail {

    private final String _textPart;

    private final String _htmlPart;

    /**
     * Being a set, it keeps attachments that compare equal only once. Two with the same content
     * id, file name and type collapse, while embedded ones never do, because their ids are random.
     */
    private final ImmutableSet<EmailAttachment> _attachments;

    private final Charset _charset;

    private final String _templatePath;

    public RenderedEmail(@Nonnull final String textPart, @Nonnull final String htmlPart,
            @Nonnull final ImmutableSet<EmailAttachment> attachments, @Nonnull final Charset charset,
            @Nonnull final String templatePath) {
        _textPart = Preconditions.checkNotNull(textPart, "textPart");
        _htmlPart = Preconditions.checkNotNull(htmlPart, "htmlPart");
        // An ImmutableSet can't be changed, so getAttachments can return it without a copy.
        _attachments = Preconditions.checkNotNull(attachments, "attachments");
        _charset = Preconditions.checkNotNull(charset, "charset");
        _templatePath = Preconditions.checkNotNull(templatePath, "templatePath");
    }

    @Nonnull
    public String getTextPart() {
        return _textPart;
    }

    @Nonnull
    public String getHtmlPart() {
        return _htmlPart;
    }

    @Nonnull
    public ImmutableSet<EmailAttachment> getAttachments() {
        return _attachments;
    }

    @Nonnull
    public Charset getCharset() {
        return _charset;
    }

    @Nonnull
    public String getTemplatePath() {
        return _templatePath;
    }

    @Override
    public String toString() {
        // The text and html parts are left out to keep the output short; each attachment prints
        // through its own toString.
        return MoreObjects.toStringHelper(this).add("templatePath", _templatePath).add("charset", _charset)
                .add("attachments", _attachments).toString();
    }
}
