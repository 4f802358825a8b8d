/*
 * Server event naming one drive document together with the time it changed. Its fields are final,
 * and toString, equals and hashCode all use both fields, so two events for the same document and
 * an equal DateTime are interchangeable as map keys or set members.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DriveDocumentUpdatedEvent implements ServerEvent {

    private final DriveDocumentId _documentId;

    private final DateTime _documentChangeDate;

    public DriveDocumentUpdatedEvent(final DriveDocumentId documentId, DateTime documentChangeDate) {
        _documentId = documentId;
        _documentChangeDate = documentChangeDate;
    }

    @Nonnull
    public DriveDocumentId getDocumentId() {
        return _documentId;
    }

    @Nonnull
    public DateTime getDocumentChangeDate() {
        return _documentChangeDate;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("documentId", _documentId)
                .add("documentChangeDate", _documentChangeDate)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof means an instance of any subclass is
        // never equal to a plain instance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DriveDocumentUpdatedEvent that = (DriveDocumentUpdatedEvent)o;
        // Joda DateTime equality compares both the instant and the chronology. The same moment
        // expressed in two different time zones therefore makes the events unequal.
        return Objects.equals(_documentId, that._documentId) &&
               Objects.equals(_documentChangeDate, that._documentChangeDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_documentId, _documentChangeDate);
    }
}
