/*
 * Server event recording that a person was granted access to a drive share. It holds the new
 * member, the person who executed the grant, the share id and the share name in final fields. It
 * defines no equals, so two events with the same values are still distinct objects.
 */
package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.drive.shared.model.DriveShareId;

import javax.annotation.Nonnull;

/**
 * The event which should be published if an access right to a drive resource has been granted to a person.
 */
public class DriveShareAccessGrantEvent implements ServerEvent {

    private final PersonId _newMember;

    private final PersonId _executor;

    private final DriveShareId _driveShareId;

    /**
     * Stored exactly as passed; nothing here checks that it matches the share identified by
     * _driveShareId.
     */
    private final String _shareName;

    /**
     * The two person ids share one type, so swapping newMember and executor compiles and fails
     * only in behavior.
     */
    public DriveShareAccessGrantEvent(@Nonnull final PersonId newMember, @Nonnull final PersonId executor,
                                      @Nonnull final DriveShareId driveShareId, @Nonnull final String shareName) {
        _newMember = newMember;
        _executor = executor;
        _driveShareId = driveShareId;
        _shareName = shareName;
    }

    @Nonnull
    public PersonId getNewMember() {
        return _newMember;
    }

    @Nonnull
    public PersonId getExecutor() {
        return _executor;
    }

    @Nonnull
    public DriveShareId getDriveShareId() {
        return _driveShareId;
    }

    @Nonnull
    public String getShareName() {
        return _shareName;
    }

}
