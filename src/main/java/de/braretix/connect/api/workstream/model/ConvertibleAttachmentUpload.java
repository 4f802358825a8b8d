package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.AttachmentUploadConverterVisitor;

import javax.annotation.Nonnull;

/**
 * A file a client sends along with a workstream posting, in one of the forms the API accepts
 * (already uploaded temp file, base64 content, multipart part). Each form hands itself to the
 * matching visit method of the converter, which turns it into a drive document attachment.
 */
public interface ConvertibleAttachmentUpload {

    void accept(@Nonnull AttachmentUploadConverterVisitor visitor);

}
