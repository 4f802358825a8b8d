/*
 * Declares changes to a person's email address and password in two forms. The Own variants take
 * the current password plus a context carrying the acting user's id. The ForDifferentUser variants
 * name the target PersonId explicitly and take no current password. All four report rejected input
 * by throwing ValidatableException.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AccountSettingsService {

   void updateOwnEmailAddress( String newEmailAddress, String currentPassword, AuthorizationCheckContextWithUserId authCtx )
            throws ValidatableException;

   void updateEmailAddressForDifferentUser( PersonId modifiedPersonId, String newEmailAddress, AuthorizationCheckContext authCtx )
            throws ValidatableException;

   void updateOwnPassword( String currentPassword, String newPassword, AuthorizationCheckContextWithUserId authCtx )
            throws ValidatableException;

   void updatePasswordForDifferentUser( PersonId modifiedPersonId, String newPassword, AuthorizationCheckContext authCtx )
            throws ValidatableException;

}
