package de.braretix.onx.person.business;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for publishing person changes to kafka.
 */
@ParametersAreNonnullByDefault
public interface PersonChangesPublisher {

   /**
    * Publishes every person, not only changed ones, and returns no count.
    */
   void publishAllPersons();

   boolean ready();

}
