package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A drive document, folder or share found by a search; the file size is set for files.
 */
@ParametersAreNonnullByDefault
public class DriveDocumentSearchTeaser extends GenericSearchTeaser {

    private final Long _fileSize;

    public DriveDocumentSearchTeaser(DriveDocumentId id, String type, @Nullable String name, @Nullable String imageUrl, @Nullable String imageUrlPattern, @Nullable Date modifyDate, ImmutableMap<String, ImmutableList<String>> fields, @Nullable Long fileSize, AppId appId) {
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate, fields, appId);
        _fileSize = fileSize;
    }

    @CheckForNull
    public Long getFileSize() {
        return _fileSize;
    }

}
