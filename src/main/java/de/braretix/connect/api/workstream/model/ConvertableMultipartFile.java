/*
 * Wraps one multipart file part so that it can enter the attachment converter through the visitor.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.AttachmentUploadConverterVisitor;

import javax.annotation.Nonnull;

import org.springframework.web.multipart.MultipartFile;

/**
 * A file part of a multipart posting request.
 */
public class ConvertableMultipartFile implements ConvertibleAttachmentUpload {

    private final MultipartFile _file;


    public ConvertableMultipartFile(@Nonnull MultipartFile file) {
        this._file = file;
    }


    @Nonnull
    public MultipartFile getFile() {
        return _file;
    }


    @Override
    public void accept(@Nonnull AttachmentUploadConverterVisitor visitor) {
        // Double dispatch: calls the multipart overload, where the converter reads the bytes and
        // the file name.
        visitor.visit(this);
    }

}
