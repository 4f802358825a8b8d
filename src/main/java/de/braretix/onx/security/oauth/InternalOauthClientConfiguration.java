/*
 * Holds the client id and client secret of the internal resource OAuth client. Both are read once
 * from Spring properties at construction and exposed through plain getters, and the final fields
 * never change afterwards.
 */
package de.braretix.onx.security.oauth;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Configuration of internal resource oauth client.
 */
@ParametersAreNonnullByDefault
@Service
public class InternalOauthClientConfiguration {
   private final String _clientId;
   /**
    * Holds the value of the client_secret property.
    */
   private final String _clientCredentials;

   public InternalOauthClientConfiguration(final @Value("${just.toro.oauth2.resource.client_id}") String clientId,
         final @Value("${just.toro.oauth2.resource.client_secret}") String clientCredentials) {
      _clientId = clientId;
      _clientCredentials = clientCredentials;
   }

   public String getClientCredentials() {
      return _clientCredentials;
   }

   public String getClientId() {
      return _clientId;
   }

}
