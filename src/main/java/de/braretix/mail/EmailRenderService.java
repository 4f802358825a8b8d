package de.braretix.mail;

import java.nio.charset.Charset;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTimeZone;

/**
 * Renders a mail template with its model into a text part, an html part and the attachments the
 * template refers to.
 */
public interface EmailRenderService {

    /**
     * @param templatePath path of the text template; the html template is derived from it
     * @param referenceData the model the template reads
     * @param attachments attachments to send in any case, may be null
     */
    @Nonnull
    RenderedEmail renderEmail(@Nonnull String templatePath, @Nonnull Object referenceData, @Nonnull Locale locale,
            @Nonnull DateTimeZone timeZone, @Nonnull Charset charset,
            @CheckForNull Iterable<? extends EmailAttachment> attachments) throws EmailRenderException;

    /**
     * Thrown when a template can't be loaded or rendered.
     */
    class EmailRenderException extends Exception {

        private static final long serialVersionUID = 1L;

        public EmailRenderException(@Nonnull final Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
