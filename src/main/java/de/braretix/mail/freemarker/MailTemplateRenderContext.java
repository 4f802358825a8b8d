/*
 * Holds the settings of one rendering pass and forwards each added attachment into a builder owned
 * by the caller.
 */
package de.braretix.mail.freemarker;

import com.google.common.collect.ImmutableSet;

import de.braretix.mail.EmailAttachment;

import java.nio.charset.Charset;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTimeZone;

public class MailTemplateRenderContext implements IMailTemplateRenderContext {

    private final DateTimeZone _timeZone;

    /**
     * The builder is stored without copying, so renderEmail can give both its text and HTML
     * contexts the same one and collect attachments from both passes. Duplicates collapse when the
     * set is built.
     */
    private final ImmutableSet.Builder<EmailAttachment> _attachments;

    private final EmbedImage _embedImage;

    private final Charset _charset;

    private final FreemarkerRenderMode _renderType;

    @ParametersAreNonnullByDefault
    MailTemplateRenderContext(final FreemarkerRenderMode renderType, final EmbedImage embedImage,
            final DateTimeZone timeZone, final Charset charset, final ImmutableSet.Builder<EmailAttachment> attachments) {
        _renderType = renderType;
        _embedImage = embedImage;
        _timeZone = timeZone;
        _charset = charset;
        _attachments = attachments;
    }

    @Override
    public DateTimeZone getTimeZone() {
        return _timeZone;
    }

    @Override
    public void addAttachment(final EmailAttachment attachment) {
        _attachments.add(attachment);
    }

    @Override
    public EmbedImage getEmbedImage() {
        return _embedImage;
    }

    @Override
    public Charset getCharset() {
        return _charset;
    }

    @Override
    public FreemarkerRenderMode getRenderMode() {
        return _renderType;
    }
}
