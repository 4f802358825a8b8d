/*
 * API teaser of a drive file: the constructor hands id, name and image URLs to BasicTeaser
 * together with the fixed item type DOCUMENT and the drive app id, and keeps extension, size and
 * modify date itself. Only the extension is required; size and modify date may be null.
 */
package de.braretix.connect.api.document.model;

import de.braretix.api.connect.common.model.BasicTeaser;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A drive file as the API lists it: name, file extension, size, time of the last change and the
 * icon of its file type as image.
 */
@ParametersAreNonnullByDefault
public class Document extends BasicTeaser<DriveDocumentId> {

    private static final long serialVersionUID = 1L;

    private final String _extension;
    private final Long _fileSize;
    private final Date _modifyDate;

    public Document(DriveDocumentId id, @Nullable String name, String extension, @Nullable Long fileSize, @Nullable Date modifyDate, @Nullable String imageUrl, @Nullable String imageUrlPattern) {
        // The type name is the enum constant name "DOCUMENT", and a new AppId is built from the id
        // string of the drive core app, so every document reports the drive app whatever id is
        // passed.
        super(id, ItemType.DOCUMENT.name(), name, imageUrl, imageUrlPattern, new AppId(CoreApp.DRIVE.getAppId().getId()));
        _extension = extension;
        _fileSize = fileSize;
        _modifyDate = modifyDate;
    }

    @Nonnull
    public String getExtension() {
        return _extension;
    }

    @CheckForNull
    public Long getFileSize() {
        return _fileSize;
    }

    @CheckForNull
    public Date getModifyDate() {
        return _modifyDate;
    }

}
