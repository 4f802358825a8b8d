package de.braretix.connect.api.workstream.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.connect.api.workstream.converter.AttachmentUploadConverterVisitor;
import de.braretix.toolbox.model.AbstractImmutableEqualsObject;

import java.util.Base64;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A file sent inline with the posting as base64 encoded content.
 */
public class ApiFile extends AbstractImmutableEqualsObject implements ConvertibleAttachmentUpload {

    private final String _name;
    private final String _mimeType;
    private final String _content;


    @JsonCreator
    public ApiFile(@JsonProperty("name") String name,
                   @Nullable @JsonProperty("mimeType") String mimeType,
                   @JsonProperty("content") String content) {
        this._name = name;
        this._mimeType = mimeType;
        this._content = content;
    }


    @Nonnull
    public String getName() {
        return _name;
    }


    @CheckForNull
    public String getMimeType() {
        return _mimeType;
    }


    @Nonnull
    public String getContent() {
        return _content;
    }


    /**
     * The decoded bytes of the content. Line breaks and other MIME formatting are accepted.
     *
     * @throws IllegalArgumentException if the content is no valid base64
     */
    @Nonnull
    public byte[] decodeContent() {
        return Base64.getMimeDecoder().decode(_content);
    }


    @Override
    public void accept(@Nonnull AttachmentUploadConverterVisitor visitor) {
        visitor.visit(this);
    }

}
