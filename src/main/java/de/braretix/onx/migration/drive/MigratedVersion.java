/*
 * Immutable record of one migrated version of a drive document. It is built once from typed values
 * and holds only strings and primitives, so its getters give a flat shape for JSON serialization.
 * Ids, the timestamp and the owner are converted in the constructor; only restoredFrom, previewId
 * and workstreamMessageId may be null.
 */
package de.braretix.onx.migration.drive;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Date;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class MigratedVersion implements MigratedObject {
    private final String _driveDocumentId;
    private final String _driveVersionId;
    private final String _originId;
    private final String _parentId;
    private final String _workstreamMessageId;
    private final int _version;
    private final String _fileName;
    private final String _storageServerPath;
    private final String _uploadedAt;
    private final long _owner;
    private final String _mimeType;
    private final long _fileSize;
    /**
     * Null unless a restoredFrom UUID was passed to the constructor.
     */
    @CheckForNull
    private final String _restoredFrom;
    private final String _previewId;

    public MigratedVersion(final String originId, final ItemId driveDocumentId, final UUID driveVersionId, final String fileName, final ItemId parentId,
                    final int version, final String storageServerPath, final Date uploadedAt, final PersonId owner, final String mimeType, final long fileSize,
                    @Nullable final UUID restoredFrom, @Nullable final String previewId, @Nullable final WorkstreamMessageId workstreamMessageId ) {
        _originId = originId;
        // driveDocumentId, driveVersionId and parentId are dereferenced unchecked, so null for any
        // of them throws NullPointerException.
        _driveDocumentId = driveDocumentId.asString();
        // UUID.toString yields the 36-character lowercase hyphenated form of 8-4-4-4-12 hex
        // digits.
        _driveVersionId = driveVersionId.toString();
        _fileName = fileName;
        _parentId = parentId.asString();
        _version = version;
        _storageServerPath = storageServerPath;
        // Joda's DateTime.toString gives an ISO 8601 timestamp with milliseconds and offset in the
        // JVM's default time zone, so the same instant can read differently on servers with other
        // zone settings.
        _uploadedAt = new DateTime(uploadedAt).toString();
        // Only the numeric person id is kept; owner must not be null.
        _owner = owner.getId();
        _mimeType = mimeType;
        _fileSize = fileSize;
        // A missing restore source stays null rather than becoming a string.
        _restoredFrom = restoredFrom != null ? restoredFrom.toString() : null;
        _previewId = previewId;
        _workstreamMessageId = workstreamMessageId != null ? workstreamMessageId.asString() : null;
    }

    @Nonnull
    public String getDriveDocumentId() {
        return _driveDocumentId;
    }

    @Nonnull
    public String getDriveVersionId() {
        return _driveVersionId;
    }

    @Override
    public String getOriginId() {
        return _originId;
    }

    @Nonnull
    public String getParentId() {
        return _parentId;
    }

    public int getVersion() {
        return _version;
    }

    @Nonnull
    public String getStorageServerPath() {
        return _storageServerPath;
    }

    @Nonnull
    public String getUploadedAt() {
        return _uploadedAt;
    }

    @Nonnull
    public String getMimeType() {
        return _mimeType;
    }

    public long getOwner() {
        return _owner;
    }

    public long getFileSize() {
        return _fileSize;
    }

    @CheckForNull
    public String getRestoredFrom() {
        return _restoredFrom;
    }

    @Nonnull
    public String getFileName() {
        return _fileName;
    }

    @CheckForNull
    public String getPreviewId() {
        return _previewId;
    }

    @CheckForNull
    public String getWorkstreamMessageId() {
        return _workstreamMessageId;
    }
}
