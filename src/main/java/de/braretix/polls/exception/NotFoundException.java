/*
 * Unchecked exception holding just a message; methods may throw it without declaring it.
 */
package de.braretix.polls.exception;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NotFoundException extends RuntimeException {

   public NotFoundException(String message) {

      super(message);
   }

}
