package de.braretix.mail;

import com.google.common.io.ByteSource;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * An attachment shown inside the html part (an inline image). Every instance gets a new unique
 * content id, so the same image embedded twice yields two attachments.
 */
public final class EmbeddedEmailAttachment extends EmailAttachment {

    public EmbeddedEmailAttachment(@Nonnull final ByteSource attachmentData, @Nonnull final String fileName,
            @Nonnull final String contentType) {
        super(attachmentData, fileName, contentType, UUID.randomUUID().toString().replace("-", "") + "@mail");
    }
}
