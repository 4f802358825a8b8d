package de.braretix.onx.person.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface PersonAccessor {

   /**
    * May return null, so callers must handle an unknown username.
    */
   @CheckForNull
   DBPerson getPersonByUsername( @Nonnull String username );

}
