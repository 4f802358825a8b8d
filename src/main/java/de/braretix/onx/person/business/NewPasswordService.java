package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.model.CheckResetPasswordKeyResult;
import de.braretix.onx.person.business.model.SetNewPasswordResult;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Every parameter may be null, and each non-void method still returns a non-null value. No method
 * declares a checked exception, so failure is expressed through a result object or an empty
 * Optional.
 */
public interface NewPasswordService {

   /**
    * Starts a password reset.
    *
    * @param email email of the user
    */
   @Nonnull
   void requestNewPassword( @Nullable String email );

   /**
    * Checks a reset password key and returns whether it is linked to an existing user
    *
    * @param resetPasswordKey key to validate
    * @return any state of the given key
    */
   @Nonnull
   CheckResetPasswordKeyResult checkResetPasswordKey( @Nullable String resetPasswordKey );

   /**
    * Parses the {@link PersonId} from the given key.
    *
    * @param resetPasswordKey key from which the user id shall be parsed; can be null
    * @return the parsed user id; never null; empty if it cannot be parsed
    */
   @Nonnull
   Optional<PersonId> parsePersonIdFromResetPasswordKey( @Nullable String resetPasswordKey );

   /**
    * Sets the new password for the given user.
    *
    * @param resetPasswordKey key for the user
    * @param newPassword      new password for the user
    * @return the result of this call
    */
   @Nonnull
   SetNewPasswordResult setNewPassword( @Nullable String resetPasswordKey, @Nullable String newPassword );

}
