/*
 * Creates a drive change message creator from a batch of changes held in a JSON array, the
 * optional person, last sync date and sync purpose, and the Kafka consumer context it runs under.
 * Parameters are non-null by default, so an absent value is passed as an empty Optional.
 */
package de.braretix.onx.workstream.business;

import com.fasterxml.jackson.databind.node.ArrayNode;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.workstream.business.impl.DriveChangeWorkstreamMessageCreator;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface DriveChangeWorkstreamMessageCreatorFactory {
    @Nonnull
    DriveChangeWorkstreamMessageCreator makeMessageCreator(final ArrayNode changes, Optional<PersonId> personId,
            Optional<DateTime> lastSyncDate, Optional<DriveChangePurpose> syncMode, KafkaConsumerContext consumerContext);
}
