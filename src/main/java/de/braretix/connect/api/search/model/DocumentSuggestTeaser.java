package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A suggested drive file with its size, modification time and file extension.
 */
@ParametersAreNonnullByDefault
public class DocumentSuggestTeaser extends SuggestTeaser {

    private final Long _fileSize;
    private final Date _modifyDate;
    private final String _fileExtension;

    public DocumentSuggestTeaser(DriveDocumentId id, @Nullable String name, @Nullable String htmlHighlightedName, @Nullable Long fileSize, @Nullable Date modifyDate, String fileExtension) {
        super(id, ItemType.DOCUMENT.name(), name, htmlHighlightedName, CoreApp.DRIVE.getAppId(), null, null);
        _fileSize = fileSize;
        _modifyDate = modifyDate;
        _fileExtension = fileExtension;
    }

    @CheckForNull
    public Long getFileSize() {
        return _fileSize;
    }

    @CheckForNull
    public Date getModifyDate() {
        return _modifyDate;
    }

    @Nonnull
    public String getFileExtension() {
        return _fileExtension;
    }

}
