package de.braretix.onx.security.oauth.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.security.oauth.business.server.model.OAuthAuthority;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface OAuthClientWriteDataService
{
   /**
    * Create a new oauth client in the database.
    *
    * @param clientId
    * @param clientSecret
    * @param scope
    * @param authorizedGrantTypes
    * @param grantedAuthorities
    * @param accessTokenValiditySeconds
    * @param refreshTokenValiditySeconds
    * @param redirectUris                @return
    */
   boolean createClient(OAuthClientId clientId, @Nullable String clientSecret,
                        ImmutableSet<String> scope, ImmutableSet<String> authorizedGrantTypes,
                        ImmutableSet<OAuthAuthority> grantedAuthorities,
                        @Nullable Integer accessTokenValiditySeconds, @Nullable Integer refreshTokenValiditySeconds,
                        Set<String> redirectUris);

   /**
    * Updates an existing oauth client in the database. The clientSecret is not updated.
    *
    * @param clientId
    * @param scope
    * @param authorizedGrantTypes
    * @param grantedAuthorities
    * @param accessTokenValiditySeconds
    * @param refreshTokenValiditySeconds
    * @param redirectUris                @return
    */
   boolean updateClientById(OAuthClientId clientId,
                            ImmutableSet<String> scope, ImmutableSet<String> authorizedGrantTypes,
                            ImmutableSet<OAuthAuthority> grantedAuthorities,
                            @Nullable Integer accessTokenValiditySeconds, @Nullable Integer refreshTokenValiditySeconds,
                            Set<String> redirectUris);

   /**
    * Updates the client secret for a given client.
    *
    * @param clientId
    * @param clientSecret
    * @return
    */
   boolean updateClientSecretById(OAuthClientId clientId, @Nullable String clientSecret);

   /**
    * Deletes an existing oauth client in the database.
    *
    * @param clientId
    * @return
    */
   boolean deleteClientById(OAuthClientId clientId);
}
