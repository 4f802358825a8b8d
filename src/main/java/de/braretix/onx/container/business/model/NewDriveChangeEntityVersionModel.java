/*
 * Bundles an entity id, a drive change id, the executing person, a version number and an optional
 * purpose and change date into an immutable value. Values are stored exactly as passed, without
 * checks. The getters state which values may be absent: a missing purpose comes back as null and a
 * missing date as an empty Optional.
 */
package de.braretix.onx.container.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.drive.business.model.DriveChangePurpose;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class NewDriveChangeEntityVersionModel {

    private final EntityId _entityId;
    private final DriveChangeId _driveChangeId;
    /**
     * No range check is made, so zero or negative versions are kept as given.
     */
    private final int _version;
    private final PersonId _executedBy;
    private final DriveChangePurpose _purpose;
    private final DateTime _changeDate;

    /**
     * No argument is checked; the non-null contract for entityId, driveChangeId and executedBy
     * comes only from the class-level ParametersAreNonnullByDefault annotation.
     */
    public NewDriveChangeEntityVersionModel(
                    final EntityId entityId,
                    final DriveChangeId driveChangeId,
                    final PersonId executedBy,
                    final int version,
                    @Nullable final DriveChangePurpose purpose,
                    @Nullable final DateTime changeDate) {

        this._entityId = entityId;
        this._driveChangeId = driveChangeId;
        this._executedBy = executedBy;
        this._version = version;
        this._purpose = purpose;
        this._changeDate = changeDate;
    }

    public int getVersion() {
        return this._version;
    }

    @Nonnull
    public PersonId getExecutedBy() {
        return this._executedBy;
    }

    @Nonnull
    public DriveChangeId getDriveChangeId() {
        return this._driveChangeId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return this._entityId;
    }

    /**
     * Returns null when no purpose was given, unlike getChangeDate, which wraps an absent value in
     * an Optional.
     */
    @CheckForNull
    public DriveChangePurpose getPurpose() {
        return this._purpose;
    }

    @Nonnull
    public Optional<DateTime> getChangeDate() {
        // A null change date becomes Optional.absent(), so callers test isPresent instead of
        // comparing with null; each call builds a new Optional.
        return Optional.fromNullable(this._changeDate);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", this._entityId)
            .add("driveChangeId", this._driveChangeId)
            .add("version", this._version)
            .add("executedBy", this._executedBy)
            .add("purpose", this._purpose)
            .add("changeDate", this._changeDate)
            .toString();
    }
}
