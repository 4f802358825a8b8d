/*
 * Checks that a person, given directly or by id, may log in. Returns the non-null person or throws
 * LoginException. Null input is permitted.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LoginValidator {

   @Nonnull
   DBPerson checkPersonForLogin( @Nullable DBPerson person ) throws LoginException;

   @Nonnull
   DBPerson checkPersonForLogin( @Nullable PersonId personId ) throws LoginException;

}
