package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.person.shared.model.PendingPasswordReset;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Lookup and deletion take only a PersonId, so callers address a person's pending reset, never one
 * specific request.
 */
@ParametersAreNonnullByDefault
public interface PasswordResetRequestService {

   /**
    * Registers non existing request in database.
    *
    * @param request does contain the data for registering the request
    */
   @Nonnull
   PendingPasswordReset registerPasswordResetRequest( final PasswordResetRequest request );

   /**
    * Checks that a request is valid.
    *
    * @param personId for the request
    * @return any stored valid request
    */
   @Nonnull
   Optional<PendingPasswordReset> getValidPendingRequest( final PersonId personId );

   /**
    * Returns nothing, so callers cannot tell whether a request existed.
    */
   void deletePendingRequest( final PersonId personId );

}
