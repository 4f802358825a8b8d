/*
 * Issues, refreshes, reads, validates and revokes OAuth2 access tokens for Spring Security OAuth,
 * keeping them in token, client and person data services. Issuing and refreshing both draw fresh
 * random ids and expiry times from the client's settings. Both then pass to one transactional step
 * that marks any previous token as expired and writes its replacement. The read paths turn a
 * presented access token value into a stored token and check its expiry. They then rebuild the
 * client request and user authentication from the current client and person records. Every expiry
 * is computed and checked against the injected clock.
 */
package de.braretix.onx.security.oauth.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;
import de.braretix.onx.security.oauth.business.OAuthClientReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClient;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthRefreshTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;
import de.braretix.toolbox.clock.Clock;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AccountStatusUserDetailsChecker;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidClientException;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.security.oauth2.common.exceptions.InvalidRequestException;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.common.util.OAuth2Utils;
import org.springframework.security.oauth2.provider.AuthorizationRequest;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.TokenRequest;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.security.oauth2.provider.token.AuthorizationServerTokenServices;
import org.springframework.security.oauth2.provider.token.ConsumerTokenServices;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;
import org.springframework.stereotype.Service;

@Service("tokenServices")
@ParametersAreNonnullByDefault
public class SpringOAuthTokenServiceImpl implements AuthorizationServerTokenServices, ResourceServerTokenServices, ConsumerTokenServices {
	private static final Logger LOG = LoggerFactory.getLogger(SpringOAuthTokenServiceImpl.class);

	/**
	 * 12 hours, or 43200 seconds, used when the client has no positive access token validity of
	 * its own.
	 */
	private static final long DEFAULT_ACCESS_TOKEN_VALIDITY_SECONDS = TimeUnit.HOURS.toSeconds(12);
	/**
	 * 30 days, or 2592000 seconds, which still fits in an int, so the intValue conversion in
	 * getTokenExpiry does not truncate it.
	 */
	private static final long DEFAULT_REFRESH_TOKEN_VALIDITY_SECONDS = TimeUnit.DAYS.toSeconds(30L);

	/**
	 * Used in getUserAuthentication so that a person whose account is locked, disabled or expired,
	 * or whose credentials are expired, cannot use a stored token.
	 */
	private final UserDetailsChecker _userDetailsChecker = new AccountStatusUserDetailsChecker();

	/**
	 * Expiry times are computed and checked against this clock, so issuing and validation share
	 * one notion of now.
	 */
	private final Clock _clock;

	private final OAuthTokenReadDataService _tokenReadDataService;
	private final OAuthTokenWriteDataService _tokenWriteDataService;
	private final OAuthClientReadDataService _clientReadDataService;
	private final PersonReadDataService _personReadDataService;

	private final TransactionHelper _transactionHelper;

	private final AuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	public SpringOAuthTokenServiceImpl(final Clock clock,
			final OAuthTokenReadDataService tokenReadDataService,
			final OAuthTokenWriteDataService tokenWriteDataService,
			final OAuthClientReadDataService clientReadDataService,
			final PersonReadDataService personReadDataService,
			final TransactionHelper transactionHelper,
			final AuthorizationContextProvider authorizationContextProvider) {
		_clock = clock;
		_tokenReadDataService = tokenReadDataService;
		_tokenWriteDataService = tokenWriteDataService;
		_clientReadDataService = clientReadDataService;
		_personReadDataService = personReadDataService;
		_transactionHelper = transactionHelper;
		_authorizationContextProvider = authorizationContextProvider;
	}

	@Nonnull
	private DateTime getAccessTokenExpiry(final OAuthClient client) {
		return getTokenExpiry(client.getAccessTokenValiditySeconds(), DEFAULT_ACCESS_TOKEN_VALIDITY_SECONDS);
	}

	@Nonnull
	private DateTime getRefreshTokenExpiry(final OAuthClient client) {
		return getTokenExpiry(client.getRefreshTokenValiditySeconds(), DEFAULT_REFRESH_TOKEN_VALIDITY_SECONDS);
	}

	@Nonnull
	private DateTime getTokenExpiry(@Nullable final Integer clientExpirySeconds, final long defaultExpirySeconds) {
		// A null, zero or negative client value falls back to the default. Example: now 10:15:42
		// and 3600 client seconds give 11:15:42, then 11:16:42, then 11:16:00 once the seconds are
		// zeroed. The result therefore lands between 1 and 60 seconds after now plus the validity.
		final int expirySeconds = (clientExpirySeconds != null) && (clientExpirySeconds > 0)
				? clientExpirySeconds
				: Long.valueOf(defaultExpirySeconds).intValue();
		return _clock.now()
				.plusSeconds(expirySeconds)
				. plusMinutes(1) // small buffer for creating the tokens
				.withSecondOfMinute(0); // omit seconds
	}

	/**
	 * Decides whether new tokens get a refresh id and expiry, and whether refreshAccessToken is
	 * allowed for this client at all.
	 */
	private boolean isSupportRefreshToken(final OAuthClient client) {
		final Set<String> authorizedGrantTypes = client.getAuthorizedGrantTypes();
		return authorizedGrantTypes.contains("refresh_token");
	}

	@CheckForNull
	private OAuth2AuthenticationDetails getAuthenticationDetails(final OAuth2Authentication authentication) {
		final Object details = authentication.getDetails();
		// Any other details type, or none, yields null, so callers treat the authentication as
		// carrying no existing token.
		return OAuth2AuthenticationDetails.class.isInstance(details) ? OAuth2AuthenticationDetails.class.cast(details) : null;
	}

	@CheckForNull
	private OAuthAccessTokenId getAccessTokenId(final OAuth2Authentication authentication) {
		// Reads the token value that the caller presented, taken from the authentication details.
		// It returns null when there are no details or no value.
		final OAuth2AuthenticationDetails details = getAuthenticationDetails(authentication);
		if (details != null) {
			final String tokenValue = details.getTokenValue();
			if (tokenValue != null) {
				return getAccessTokenId(tokenValue);
			}
		}
		return null;
	}

	@CheckForNull
	private OAuthToken getTokenByAccessTokenId(@Nullable final OAuthAccessTokenId id) {
		return id != null ? _tokenReadDataService.getTokenByAccessTokenId(id) : null;
	}

	private boolean isExpired(@Nullable final DateTime expiry) {
		// A null expiry never counts as expired, and a token is still valid at the exact expiry
		// instant, becoming expired only after it.
		return (expiry != null) && _clock.now().isAfter(expiry);
	}

	@Nonnull
	private String createNewTokenId() {
		// Used for both access and refresh token ids, so each issued token gets its own random
		// values.
		return UUID.randomUUID().toString();
	}

	@Nonnull
	private OAuthAccessTokenId getAccessTokenId(@Nullable final String tokenValue) {
		return OAuthAccessTokenId.of(tokenValue);
	}

	@Nonnull
	private OAuthRefreshTokenId getRefreshTokenId(@Nullable final String tokenValue) {
		return OAuthRefreshTokenId.of(tokenValue);
	}

	@CheckForNull
	private OAuth2AccessToken getAccessToken(@Nullable final OAuthToken token) {
		return OAuthToken.TO_ACCESS_TOKEN.apply(token);
	}

	@Nonnull
	private OAuthClientId getClientId(@Nullable final OAuth2Request request) {
		// A missing request fails with an OAuth error instead of a NullPointerException further
		// down.
		if (request == null) {
			throw new InvalidRequestException("Request was null!");
		}

		return new OAuthClientId(request.getClientId());
	}

	@Nonnull
	private OAuthClientId getClientId(final TokenRequest request) {
		if (request == null) {
			throw new InvalidRequestException("Request was null!");
		}
		return new OAuthClientId(request.getClientId());
	}

	@Nonnull
	private String getGrantType(@Nullable final OAuth2Request request) {
		if (request == null) {
			throw new InvalidRequestException("Request was null!");
		}
		final String grantType = request.getGrantType();
		// A null or empty grant type is rejected, because the grant type is stored with the token
		// and copied on refresh.
		if (!StringUtil.isEmpty(grantType)) {
			return grantType;
		}
		throw new InvalidGrantException("Request " + request + " has no grant type specified!");
	}

	@Override
	public OAuth2AccessToken createAccessToken(final OAuth2Authentication authentication) {
		// Finds the token the caller authenticated with, if any. It is null when the
		// authentication holds no token value or the value matches no stored token.
		final OAuthToken existingToken = getTokenByAccessTokenId(getAccessTokenId(authentication));
		// A null access token expiry counts as unexpired here, so such a token is always reused.
		final OAuthToken token = ((existingToken != null) && !isExpired(existingToken.getAccessTokenExpiry()))
				// The token has not expired, so it can be reused.
				? existingToken
				// No token yet or it is expired, thus create a new one replacing the existing one.
				: createToken(authentication, existingToken);
		return getAccessToken(token);
	}

	@CheckForNull
	private OAuthToken createToken(final OAuth2Authentication authentication, @Nullable final OAuthToken existingToken) {
		final OAuth2Request request = authentication.getOAuth2Request();

		// The client id and grant type are validated before the client is loaded. Each step throws
		// its own OAuth exception on failure.
		final OAuthClientId clientId = getClientId(request);

		final String grantType = getGrantType(request);

		final OAuthClient client = getClientById(clientId);

		final Set<String> scope = request.narrowScope(client.getScope()).getScope();

		final OAuthAccessTokenId accessTokenId = getAccessTokenId(createNewTokenId());
		final DateTime accessTokenExpiry = getAccessTokenExpiry(client);

		final boolean supportRefreshToken = isSupportRefreshToken(client);
		// no refresh token id then no refresh token expiry
		final OAuthRefreshTokenId refreshTokenId = supportRefreshToken ? /* but only if client supports refresh token*/getRefreshTokenId(createNewTokenId()) : null;
		final DateTime refreshTokenExpiry = supportRefreshToken ? getRefreshTokenExpiry(client) : null;

		// A null person id is stored as is. getUserAuthentication later turns it into a
		// client-only authentication with no user.
		final PersonId personId = SecurityUtils.getUserIdOrNull(authentication.getUserAuthentication());
		// The existing token is passed along so that it is marked expired in the same transaction
		// that writes its replacement.
		return createAndReplaceToken(accessTokenId, accessTokenExpiry,
				refreshTokenId, refreshTokenExpiry,
				clientId, scope, grantType, personId, existingToken);
	}

	@Override
	public OAuth2AccessToken refreshAccessToken(final String refreshTokenValue, final TokenRequest tokenRequest) {
		final OAuthClientId clientId = getClientId(tokenRequest);
		final OAuthClient client = getClientById(clientId);

		// The client's current settings are checked before the token is looked up, so a client
		// that lost the refresh_token grant cannot use tokens issued earlier.
		if (!isSupportRefreshToken(client)) {
			throw new InvalidGrantException(
					"Client does not support refresh token anymore! Can't use refresh token: " + refreshTokenValue);
		}

		final OAuthToken existingToken = getValidatedTokenForRefresh(refreshTokenValue, client);

		final OAuthAccessTokenId accessTokenId = getAccessTokenId(createNewTokenId());
		final DateTime accessTokenExpiry = getAccessTokenExpiry(client);

		final OAuthRefreshTokenId refreshTokenId = getRefreshTokenId(createNewTokenId());
		final DateTime refreshTokenExpiry = getRefreshTokenExpiry(client);

		// The original grant type is kept rather than recording the refresh, so loadAuthentication
		// reports the grant the token first came from.
		final String grantType = existingToken.getGrantType();

		final Set<String> scope = tokenRequest.createOAuth2Request(client).narrowScope(existingToken.getScope()).getScope();

		final PersonId personId = existingToken.getPersonId();

		final OAuthToken token = createAndReplaceToken(accessTokenId, accessTokenExpiry, refreshTokenId, refreshTokenExpiry, clientId, scope, grantType, personId, existingToken);
		return getAccessToken(token);
	}

	@Nonnull
	private OAuthToken getValidatedTokenForRefresh(final String refreshTokenValue, final OAuthClient client) {
		// Three checks run in order: the token exists, its refresh expiry has not passed, and it
		// belongs to the requesting client. A null refresh expiry passes the expiry check.
		final OAuthToken tokenFromDb = _tokenReadDataService.getTokenByRefreshTokenId(getRefreshTokenId(refreshTokenValue));
		if (tokenFromDb == null) {
			throw new InvalidTokenException("Invalid refresh token: " + refreshTokenValue + " token does not exist!");
		}

		if (isExpired(tokenFromDb.getRefreshTokenExpiry())) {
			throw new InvalidTokenException("Invalid refresh token: " + refreshTokenValue + " token is expired " + tokenFromDb.getRefreshTokenExpiry());
		}

		if (!client.getId().equals(tokenFromDb.getClientId())) {
			// The random error id links the log entry, which names both client ids, to the
			// exception message, which names neither.
			final String errorId = UUID.randomUUID().toString();
			LOG.error(String.format(
					"errorId: %s, Token was issued for other client. issuedForClientId: %s, requestedForClient: %s",
					errorId, tokenFromDb.getClientId(), client.getId()));
			throw new InvalidTokenException("Token was issued for other client. errorId: " + errorId);
		}
		return tokenFromDb;
	}

	@Nonnull
	private OAuthToken createAndReplaceToken(final OAuthAccessTokenId accessTokenId, final DateTime accessTokenExpiry,
			@Nullable final OAuthRefreshTokenId refreshTokenId, @Nullable final DateTime refreshTokenExpiry,
			final OAuthClientId clientId,
			final Set<String> scope, final String grantType,
			@Nullable final PersonId personId,
			@Nullable final OAuthToken existingToken) {
		// Expire the existing token and create its replacement within one transaction.
		return _transactionHelper.doInTransaction(status -> {
			// A failed expiry throws inside the transaction callback, so the replacement token is
			// never written.
			if ((existingToken != null) && !expireToken(existingToken)) {
				throw new InvalidRequestException("can't expire token : " + existingToken);
			}

			final OAuthToken token = _tokenWriteDataService.createToken(accessTokenId, accessTokenExpiry,
					refreshTokenId, refreshTokenExpiry,
					clientId,
					scope,
					grantType,
					personId);
			// A null result from the write service is turned into an exception, which keeps the
			// method's non-null contract.
			if (token == null) {
				throw new InvalidRequestException("can't create access token : " + accessTokenId + " for client " + clientId + " and user " + personId);
			}
			return token;
		});
	}

	@Override
	public OAuth2AccessToken getAccessToken(final OAuth2Authentication authentication) {
		return getAccessToken(getTokenByAccessTokenId(getAccessTokenId(authentication)));
	}

	@Override
	public OAuth2AccessToken readAccessToken(final String value) {
		// Unlike loadAuthentication, this performs no expiry check.
		return getAccessToken(getTokenByAccessTokenId(getAccessTokenId(value)));
	}

	@Override
	public OAuth2Authentication loadAuthentication(final String accessTokenValue) {
		final OAuthToken token = getTokenByAccessTokenId(getAccessTokenId(accessTokenValue));
		if (token == null) {
			throw new InvalidTokenException("Invalid access token: " + accessTokenValue);
		}
		if (isExpired(token.getAccessTokenExpiry())) {
			throw new InvalidTokenException("Access token expired: " + accessTokenValue);
		}

		final Authentication userAuthentication = getUserAuthentication(token);
		final OAuth2Request clientAuthentication = getClientAuthentication(token, userAuthentication);

		return new OAuth2Authentication(clientAuthentication, userAuthentication);
	}

	@Nonnull
	private OAuth2Request getClientAuthentication(final OAuthToken token, @Nullable final Authentication userAuthentication) {
		final OAuthClient client = _clientReadDataService.getClientById(token.getClientId());
		if (client == null) {
			throw new InvalidTokenException("Client for access token " + token.getAccessToken() + " not valid: " + token.getClientId());
		}

		// The effective scope is the intersection of the client's current scope and the token's
		// scope, so scopes removed from the client after issuing no longer apply.
		final Set<String> scope = Sets.intersection(client.getScope(), token.getScope());

		// The scope parameter still lists the full token scope. Example: a token scope of read and
		// write with a client scope of only read gives a request scope of read, but a scope
		// parameter with both values joined by a space.
		final ImmutableMap.Builder<String, String> requestParameters = ImmutableMap.<String, String> builder()
				.put("grant_type", token.getGrantType())
				.put("client_id", client.getClientId())
				.put("scope", OAuth2Utils.formatParameterList(token.getScope()));
		if (userAuthentication != null) {
			requestParameters.put("username", userAuthentication.getName());
		}
		final AuthorizationRequest authorizationRequest = new AuthorizationRequest(client.getClientId(), scope);
		// Resource ids and authorities come from the current client record, not from the token.
		authorizationRequest.setResourceIdsAndAuthoritiesFromClientDetails(client);
		authorizationRequest.setRequestParameters(requestParameters.build());
		// Marked approved because the token was already issued, so downstream checks treat the
		// request as granted.
		authorizationRequest.setApproved(true);

		return authorizationRequest.createOAuth2Request();
	}

	@CheckForNull
	private Authentication getUserAuthentication(final OAuthToken token) {
		final PersonId personId = token.getPersonId();
		// A token without a person is a client-only token, and loadAuthentication then builds an
		// OAuth2Authentication with no user part.
		if (personId == null) {
			return null;
		}

		DBPerson person = _personReadDataService.getPersonById(personId);
		if (person == null) {
			throw new InvalidTokenException("User for access token " + token.getAccessToken() + " not valid: "
					+ "Person " + personId + " does not exist!");
		}
		final JustConnectUser justConnectUser = SecurityUtils.getJustConnectUser(person);
		// Throws for locked, disabled or expired accounts and for expired credentials, which
		// rejects the token at load time.
		_userDetailsChecker.check(justConnectUser);

		final AuthorizationContext authorizationContextForUser = _authorizationContextProvider
				.getAuthorizationContextForUser(personId);
		Optional<TenantId> tenantId = authorizationContextForUser.getOptionalTenantId();
		// The tenant id is passed as its string form, or as null when the user's authorization
		// context has no tenant.
		return new JustConnectUserAuthenticationToken(justConnectUser, tenantId.map(AbstractUUIDBasedItemId::asString).orElse(null));
	}

	@Override
	public boolean revokeToken(final String value) {
		// Revocation deletes the stored token instead of marking it expired. It returns false when
		// the value matches no stored token.
		return revokeToken(getTokenByAccessTokenId(getAccessTokenId(value)));
	}

	private boolean revokeToken(@Nullable final OAuthToken token) {
		if (token != null) {
			return _tokenWriteDataService.removeTokenByAccessTokenId(token.getAccessToken());
		}
		return false;
	}

	private boolean expireToken(final OAuthToken token) {
		// Records the current clock time as the expiry point. The boolean result decides whether
		// createAndReplaceToken may go on.
		return _tokenWriteDataService.markTokenAsExpired(token, _clock.now());
	}

	@Nonnull
	private OAuthClient getClientById(final OAuthClientId clientId) {
		// A missing client raises InvalidClientException here, while getClientAuthentication
		// raises InvalidTokenException in the same case.
		final OAuthClient client = _clientReadDataService.getClientById(clientId);
		if (client == null) {
			throw new InvalidClientException("No client by id " + clientId + " found");
		}
		return client;
	}
}
