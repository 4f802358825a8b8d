/*
 * Publishes a grant or revocation of one named role for a person, with add choosing which.
 * beginRefill may return null.
 */
package de.braretix.onx.person.business;

import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Kafka producer for personRole updates
 *
 */
@ParametersAreNonnullByDefault
public interface JustRolesKafkaProducer {

   void publishRole( PersonId person, String roleName, boolean add );

   @CheckForNull
   KafkaCleaningProducerState<String> beginRefill();

}
