/*
 * Unchecked exception that carries only a message, so throwing it needs no throws clause.
 */
package de.braretix.polls.exception;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AlreadyExistsException extends RuntimeException {

   public AlreadyExistsException(String message) {

      super(message);
   }
}
