package de.braretix.onx.document.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * A known file type: its file name extension (without the dot), its mime type and the icon shown
 * for files of this type. The type with the empty extension is the default for unknown files.
 */
public class FileType implements Serializable {

    private static final long serialVersionUID = 6195620416384218851L;

    private Long _id;

    private String _extension;

    private String _mimeType;

    private String _iconUrl;

    public FileType() {
        super();
    }

    public Long getId() {
        return _id;
    }

    public void setId(final Long id) {
        _id = id;
    }

    public String getExtension() {
        return _extension;
    }

    public void setExtension(final String extension) {
        _extension = extension;
    }

    public String getMimeType() {
        return _mimeType;
    }

    public void setMimeType(final String mimeType) {
        _mimeType = mimeType;
    }

    public String getIconUrl() {
        return _iconUrl;
    }

    public void setIconUrl(final String iconUrl) {
        _iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)//
            .add("id", _id)//
            .add("extension", _extension)//
            .add("mimeType", _mimeType)//
            .toString();
    }
}
