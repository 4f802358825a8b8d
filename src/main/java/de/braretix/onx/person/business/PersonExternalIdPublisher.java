package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for publishing person external id to a kafka topic
 */
@ParametersAreNonnullByDefault
public interface PersonExternalIdPublisher {

   /**
    * This will ensure the topic associated with the publisher is complete and accurate.
    */
   void publishAllMappings();

   /**
    * This will publish the mapping for the given person and externalId to the topic.
    */
   void publishMapping( PersonId personId, String externalId );

   /**
    * Publishes the mapping for the given person and externalId as one of the given tenant.
    */
   void publishMapping( PersonId personId, String externalId, TenantId tenantId );


   /**
    * Removal takes the person id alone; the external id is not needed.
    */
   void deleteMapping( PersonId personId );

   /**
    * Readiness flag. None of the other methods here takes or checks it.
    */
   boolean ready();

}
