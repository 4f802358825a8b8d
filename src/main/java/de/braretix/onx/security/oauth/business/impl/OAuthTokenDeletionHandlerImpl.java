/*
 * Removes the OAuth tokens of persons whose profiles are being cascade-deleted. Profile ids among
 * the deleted parents are mapped to person ids, and those persons' tokens are read. Their access
 * token ids then go to the write service in one call.
 */
package de.braretix.onx.security.oauth.business.impl;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.security.oauth.business.OAuthTokenDeletionHandler;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service( "oauthTokenDeletionHandler" )
@ParametersAreNonnullByDefault
public class OAuthTokenDeletionHandlerImpl implements OAuthTokenDeletionHandler
{
	private final OAuthTokenReadDataService _tokenReadDataService;
	private final OAuthTokenWriteDataService _tokenWriteDataService;

	@Autowired
	public OAuthTokenDeletionHandlerImpl(
		final OAuthTokenReadDataService theTokenReadDataService,
		final OAuthTokenWriteDataService theTokenWriteDataService )
	{
		_tokenReadDataService = theTokenReadDataService;
		_tokenWriteDataService = theTokenWriteDataService;
	}

	@Override
	public void handleCascadeDelete(
		final Set<? extends ItemId> parentIds,
		final DeletionContext deletionContext )
	{
		// Parent ids that are not ProfileId are ignored. When none are profiles, the set is empty,
		// nothing is selected, and the removal receives an empty set.
		final ImmutableSet<PersonId> personIds =
			FluentIterable
				.from( parentIds )
				.filter( ProfileId.class )
				.transform( ProfileId.TO_PERSON_ID )
				.toSet();

		// The returned tokens are checked again against the requested persons. A null token, a
		// token with no person id, or a token of another person is therefore never removed.
		final ImmutableSet<OAuthAccessTokenId> tokenIds =
			FluentIterable
				.from( _tokenReadDataService.getTokensByPersonId( personIds ).values() )
				.filter( new Predicate<OAuthToken>()
				{
					@Override
					public boolean apply( @CheckForNull final OAuthToken input )
					{
						final PersonId personId = input != null ? input.getPersonId() : null;
						return personId != null && personIds.contains( personId );
					}
				} )
				.transform( OAuthToken.TO_ACCESS_TOKEN_ID )
				.toSet();

		// Access token ids were collected with toSet, so a token reached twice is listed once in
		// this removal call.
		_tokenWriteDataService.removeTokensByAccessTokenId( tokenIds );
	}
}
