package de.braretix.onx.person.business;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface PersonAccessor {

   /**
    * May return null, so callers must handle an unknown username.
    */
   @CheckForNull
   DBPerson getPersonByUsername( @Nonnull String username );

   /**
    * Like getPersonByUsername, but only finds a person that belongs to the given tenant. May return
    * null.
    */
   @CheckForNull
   DBPerson getPersonByUsernameAndTenant( @Nonnull String username, @Nonnull TenantId tenantId );

}
