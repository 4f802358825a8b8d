/*
 * Server event recording an access request for a drive share. It carries who asked, which share,
 * the admin ids of that share, and its name. All fields are final and set once in the constructor.
 */
package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.drive.shared.model.DriveShareId;

import javax.annotation.Nonnull;

/**
 * The event which should be published if new access request is received.
 */
public class DriveShareAccessRequestEvent implements ServerEvent {

    private final PersonId _requestorId;

    private final DriveShareId _driveShareId;

    /**
     * The set is stored as passed and is not checked for content, so an empty set yields an event
     * with no admins listed.
     */
    private final ImmutableSet<PersonId> _admins;

    private final String _shareName;

    /**
     * The constructor does not check the arguments itself; the Nonnull annotations only document
     * the expectation.
     */
    public DriveShareAccessRequestEvent(@Nonnull final PersonId requestorId,
                                        @Nonnull final DriveShareId driveShareId, @Nonnull final ImmutableSet<PersonId> admins,
                                        @Nonnull final String shareName) {
        _requestorId = requestorId;
        _driveShareId = driveShareId;
        _admins = admins;
        _shareName = shareName;
    }

    @Nonnull
    public PersonId getRequestorId() {
        return _requestorId;
    }

    @Nonnull
    public DriveShareId getDriveShareId() {
        return _driveShareId;
    }

    @Nonnull
    public ImmutableSet<PersonId> getAdmins() {
        return _admins;
    }

    @Nonnull
    public String getShareName() {
        return _shareName;
    }

}
