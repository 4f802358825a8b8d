/*
 * Immutable snapshot of a migrated drive document whose ids are turned into strings once in the
 * constructor. Its getters can then be serialized as plain text values, for example by the
 * ObjectMapper in DriveDocumentMigrationServiceImpl.
 */
package de.braretix.onx.migration.drive;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MigratedDocument implements MigratedObject {

    private final String _originId;
    private final String _driveDocumentId;
    private final String _keywords;
    private final String _description;
    private final String _parentId;
    private final String _workstreamMessageId;

    public MigratedDocument(final String originId, final ItemId driveDocumentId, final String keywords, final String description,
                            final ItemId parentId, @Nullable final WorkstreamMessageId workstreamMessageId ) {
        // Only the workstream message id may be null; it then stays null instead of being
        // converted.
        _workstreamMessageId = workstreamMessageId != null ? workstreamMessageId.asString() : null;
        _originId = originId;
        // driveDocumentId and parentId are dereferenced without a check, so passing null for
        // either throws NullPointerException here.
        _driveDocumentId = driveDocumentId.asString();
        _keywords = keywords;
        _description = description;
        _parentId = parentId.asString();
    }

    @Override
    public String getOriginId() {
        return _originId;
    }

    @Nonnull
    public String getDriveDocumentId() {
        return _driveDocumentId;
    }

    @Nonnull
    public String getKeywords() {
        return _keywords;
    }

    @Nonnull
    public String getDescription() {
        return _description;
    }

    @Nonnull
    public String getParentId() {
        return _parentId;
    }

    @CheckForNull
    public String getWorkstreamMessageId() {
        return _workstreamMessageId;
    }
}
