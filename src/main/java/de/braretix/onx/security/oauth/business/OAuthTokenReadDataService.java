package de.braretix.onx.security.oauth.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthRefreshTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A Data service for accessing oauth tokens.
 */
@ParametersAreNonnullByDefault
public interface OAuthTokenReadDataService
{
   /**
    * Find token by token id.
    * @param accessTokenId
    * @return
    */
   @CheckForNull
   OAuthToken getTokenByAccessTokenId(OAuthAccessTokenId accessTokenId);

   /**
    * Find token by refresh token id.
    * @param refreshTokenId
    * @return
    */
   @CheckForNull
   OAuthToken getTokenByRefreshTokenId(OAuthRefreshTokenId refreshTokenId);

   /**
    * Find tokens by token id.
    * @param accessTokenIds
    * @return
    */
   @Nonnull
   ImmutableMap<OAuthAccessTokenId, OAuthToken> getTokensByAccessTokenId(Set<OAuthAccessTokenId> accessTokenIds);

   /**
    * Find tokens by refresh token id.
    * @param refreshTokenIds
    * @return
    */
   @Nonnull
   ImmutableMap<OAuthRefreshTokenId, OAuthToken> getTokensByRefreshTokenId(Set<OAuthRefreshTokenId> refreshTokenIds);

   /**
    * Find tokens by user id.
    * @param personIds
    * @return
    */
   @Nonnull
   ImmutableListMultimap<PersonId, OAuthToken> getTokensByPersonId(Set<PersonId> personIds);

   /**
    * Counts all tokens for a given person.
    *
    * @param personId
    * @return
    */
   long countToken(PersonId personId);

   /**
    * Counts all tokens for a given person and given client.
    *
    * @param personId
    * @param forbiddenClientId
    * @return
    */
   long countToken(PersonId personId, Set<OAuthClientId> forbiddenClientId);


}
