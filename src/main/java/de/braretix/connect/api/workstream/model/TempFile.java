package de.braretix.connect.api.workstream.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.connect.api.workstream.converter.AttachmentUploadConverterVisitor;
import de.braretix.toolbox.model.AbstractImmutableEqualsObject;
import de.braretix.onx.drive.shared.model.DriveTempId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A file the client has already put into the temporary upload area. Only its temp id, name and
 * mime type travel with the posting; the file is moved to the workstream when the posting is saved.
 */
public class TempFile extends AbstractImmutableEqualsObject implements ConvertibleAttachmentUpload {

    private final DriveTempId _tempId;
    private final String _name;
    private final String _mimeType;


    @JsonCreator
    public TempFile(@JsonProperty("tempId") String tempId,
                    @JsonProperty("name") String name,
                    @Nullable @JsonProperty("mimeType") String mimeType) {
        this._tempId = new DriveTempId(tempId);
        this._name = name;
        this._mimeType = mimeType;
    }


    @Nonnull
    public DriveTempId getTempId() {
        return _tempId;
    }


    @Nonnull
    public String getName() {
        return _name;
    }


    @CheckForNull
    public String getMimeType() {
        return _mimeType;
    }


    @Override
    public void accept(@Nonnull AttachmentUploadConverterVisitor visitor) {
        visitor.visit(this);
    }

}
