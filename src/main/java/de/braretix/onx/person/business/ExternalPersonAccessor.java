package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Accessor for persons by username and by external id.
 */
public interface ExternalPersonAccessor extends PersonAccessor {

   /**
    * May return null, so callers must check the result before use.
    */
   @CheckForNull
   PersonId getPersonIdByExternalId( @Nonnull String externalId );

}
