package de.braretix.onx.security.oauth.business;

import de.braretix.onx.security.oauth.business.server.model.OAuthClient;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface OAuthClientReadDataService
{
   /**
    * Returns all clients.
    *
    * @return
    */
   @Nonnull
   Iterable<OAuthClient> getAllClients();

   /**
    * Returns a client with given id.
    *
    * @param clientId
    * @return
    */
   @CheckForNull
   OAuthClient getClientById(OAuthClientId clientId);
}
