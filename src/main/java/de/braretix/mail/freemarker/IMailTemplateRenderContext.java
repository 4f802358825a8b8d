/*
 * Per-pass rendering state shared with directives: the render mode, time zone, charset,
 * image-embedding setting and a sink for attachments.
 */
package de.braretix.mail.freemarker;

import de.braretix.mail.EmailAttachment;

import java.nio.charset.Charset;

import javax.annotation.Nonnull;

import org.joda.time.DateTimeZone;

public interface IMailTemplateRenderContext {

    String CUSTOM_ATTRIBUTE_KEY = "mailTemplateRenderContext";

    @Nonnull
    DateTimeZone getTimeZone();

    void addAttachment(@Nonnull EmailAttachment attachment);

    @Nonnull
    Charset getCharset();

    @Nonnull
    EmbedImage getEmbedImage();

    @Nonnull
    FreemarkerRenderMode getRenderMode();

}
