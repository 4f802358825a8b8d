/*
 * Builds password reset requests and authenticated reset codes for a person at a request time. The
 * two methods take personId and requestTime in opposite order.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PasswordResetRequest;

import java.time.LocalDateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PasswordResetCodeGenerator {

   /**
    * Interface fields are implicitly public static final, so implementers share this value of 48.
    */
   int RESET_CODE_LENGTH = 48;

   @Nonnull
   PasswordResetRequest generatePasswordResetRequest( final PersonId personId, final LocalDateTime requestTime );

   @Nonnull
   String createAuthenticatedResetCode( final LocalDateTime requestTime, final PersonId personId );

}
