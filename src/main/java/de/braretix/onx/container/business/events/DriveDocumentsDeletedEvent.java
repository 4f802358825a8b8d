/*
 * Server event carrying the set of drive documents deleted together. Equality and hash depend only
 * on that set, so two events naming the same ids compare equal whatever order the ids were added
 * in.
 */
package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveDocumentsDeletedEvent implements ServerEvent {

    private final ImmutableSet<DriveDocumentId> _documentIds;

    /**
     * The set is stored as given; an empty set is accepted and yields an event that names no
     * documents.
     */
    public DriveDocumentsDeletedEvent(final ImmutableSet<DriveDocumentId> documentIds) {
        _documentIds = documentIds;
    }

    @Nonnull
    public ImmutableSet<DriveDocumentId> getDocumentIds() {
        return _documentIds;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }
        // The exact class check keeps subclasses from comparing equal to this type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DriveDocumentsDeletedEvent that = (DriveDocumentsDeletedEvent)o;
        return Objects.equals(_documentIds, that._documentIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_documentIds);
    }
}
