/*
 * Keeps OAuth clients in the project's client store and serves them to Spring Security OAuth
 * through the ClientDetailsService and ClientRegistrationService contracts. Each add, update,
 * secret change and removal builds an OAuthClientId and calls the write data service. A false
 * result becomes the matching Spring exception, and a DAOException is wrapped in
 * ClientRegistrationException. Secrets go through the PasswordEncoder before they are stored, and
 * blank secrets become null. After injection, afterPropertiesSet writes the built-in clients into
 * the store, adding each one that is missing and otherwise overwriting its details and secret.
 */
package de.braretix.onx.security.oauth.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.security.oauth.InternalOauthClientConfiguration;
import de.braretix.onx.security.oauth.business.OAuthClientReadDataService;
import de.braretix.onx.security.oauth.business.OAuthClientWriteDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthAuthority;
import de.braretix.onx.security.oauth.business.server.model.OAuthClient;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.zookeeper.OpenIdLoginConfiguration;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.provider.ClientAlreadyExistsException;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.ClientRegistrationException;
import org.springframework.security.oauth2.provider.ClientRegistrationService;
import org.springframework.security.oauth2.provider.NoSuchClientException;
import org.springframework.stereotype.Service;

@Primary
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class OAuthClientServices implements ClientDetailsService, ClientRegistrationService, InitializingBean
{
	/**
	 * Duration.ofHours(1).get(SECONDS) yields 3600, the access-token lifetime in seconds for the
	 * internal client.
	 */
	public static final int INTERNAL_CLIENT_ACCESS_TOKEN_VALIDITY_SECONDS = (int) Duration.ofHours(1).get(
		ChronoUnit.SECONDS);

	/**
	 * Duration.ofMinutes(1).getSeconds() is 60, so the web login client's access tokens last one
	 * minute.
	 */
	public static final int LOGIN_CLIENT_ACCESS_TOKEN_VALIDITY_SECONDS = (int) Duration.ofMinutes(1).getSeconds();

	private final OAuthClientReadDataService _clientReadDataService;
	private final OAuthClientWriteDataService _clientWriteDataService;
	private final OAuthTokenWriteDataService _tokenWriteDataService;
	private final PasswordEncoder _passwordEncoder;
	private final InternalOauthClientConfiguration _internalOauthClientConfiguration;
	private final OpenIdLoginConfiguration _openIdLoginConfiguration;
	private final ServerUrlUtil _serverUrlUtil;
	/**
	 * Both lifetimes come from properties. The defaults are 28800 seconds (8 hours) for mobile
	 * access tokens and 15778800 seconds (182.625 days) for mobile refresh tokens.
	 */
	private final int _mobileLoginClientAccessTokenValiditySeconds;
	private final int _mobileLoginClientRefreshTokenValiditySeconds;

	@Autowired
	public OAuthClientServices(
		final OAuthClientReadDataService clientReadDataService,
		final OAuthClientWriteDataService clientWriteDataService,
		final OAuthTokenWriteDataService tokenWriteDataService,
		final PasswordEncoder passwordEncoder,
		final InternalOauthClientConfiguration internalOauthClientConfiguration,
		final OpenIdLoginConfiguration openIdLoginConfiguration,
		final ServerUrlUtil serverUrlUtil,
		@Value( "${just.login.mobile.access_token_validity_seconds:28800}") final int mobileLoginAccessTokenValidityInSeconds,
		@Value( "${just.login.mobile.refresh_token_validity_seconds:15778800}") final int mobileLoginRefreshTokenValidityInSeconds )
	{
		_clientReadDataService = clientReadDataService;
		_clientWriteDataService = clientWriteDataService;
		_tokenWriteDataService = tokenWriteDataService;
		_passwordEncoder = passwordEncoder;
		_internalOauthClientConfiguration = internalOauthClientConfiguration;
		_openIdLoginConfiguration = openIdLoginConfiguration;
		_serverUrlUtil = serverUrlUtil;
		_mobileLoginClientAccessTokenValiditySeconds = mobileLoginAccessTokenValidityInSeconds;
		_mobileLoginClientRefreshTokenValiditySeconds = mobileLoginRefreshTokenValidityInSeconds;
	}

	/**
	 * Stores a new client; the secret is encoded by encodeClientSecret before it reaches the
	 * store.
	 */
	@Override
	public void addClientDetails( final ClientDetails clientDetails ) throws ClientAlreadyExistsException
	{
		final OAuthClientId oAuthClientId = new OAuthClientId( clientDetails );

		try
		{
			// createClient receives immutable copies of scope and grant types, and the authorities
			// converted to OAuthAuthority, with duplicates collapsed by toSet. A false result
			// means the id is already taken.
			final boolean created = _clientWriteDataService.createClient(
				oAuthClientId,
				encodeClientSecret( clientDetails.getClientSecret() ),
				ImmutableSet.copyOf( clientDetails.getScope() ),
				ImmutableSet.copyOf( clientDetails.getAuthorizedGrantTypes() ),
				FluentIterable.from( clientDetails.getAuthorities() )
					.transform(OAuthAuthority.FROM_GRANTED_AUTHORITY)
					.toSet(),
				clientDetails.getAccessTokenValiditySeconds(),
				clientDetails.getRefreshTokenValiditySeconds(),
				clientDetails.getRegisteredRedirectUri() );

			if( !created )
			{
				throw new ClientAlreadyExistsException( "Client by id " + oAuthClientId + " already exists!" );
			}
		}
		catch( final DAOException daoe )
		{
			// Only DAOException is converted here, so the ClientAlreadyExistsException thrown
			// above reaches the caller unchanged.
			throw new ClientRegistrationException( "Client by id " + oAuthClientId + " could not be registered", daoe );
		}
	}

	/**
	 * Returns the PasswordEncoder hash, or null when StringUtil.isBlank reports the secret blank.
	 * A client without a secret is therefore stored with null rather than an encoded empty value.
	 */
	@CheckForNull
	private String encodeClientSecret( @Nullable final String clientSecret )
	{
		return !StringUtil.isBlank( clientSecret ) ? _passwordEncoder.encode( clientSecret ) : null;
	}

	/**
	 * Overwrites scope, grant types, authorities, token lifetimes and redirect URIs of an existing
	 * client. The secret is left alone and must be changed through updateClientSecret. A false
	 * result means no client matched the id.
	 */
	@Override
	public void updateClientDetails( final ClientDetails clientDetails ) throws NoSuchClientException
	{
		final OAuthClientId oAuthClientId = new OAuthClientId( clientDetails );

		try
		{
			final boolean updated = _clientWriteDataService.updateClientById(
				oAuthClientId,
				ImmutableSet.copyOf( clientDetails.getScope() ),
				ImmutableSet.copyOf( clientDetails.getAuthorizedGrantTypes() ),
				FluentIterable.from( clientDetails.getAuthorities() )
					.transform(OAuthAuthority.FROM_GRANTED_AUTHORITY)
					.toSet(),
				clientDetails.getAccessTokenValiditySeconds(),
				clientDetails.getRefreshTokenValiditySeconds(),
				clientDetails.getRegisteredRedirectUri() );

			if( !updated )
			{
				throw new NoSuchClientException( "Client by id " + oAuthClientId + " does not exist!" );
			}
		}
		catch( final DAOException daoe )
		{
			throw new ClientRegistrationException( "Client by id " + oAuthClientId + " could not be updated!", daoe );
		}
	}

	/**
	 * The new secret is encoded exactly as on creation, so a blank or null secret is passed on as
	 * null.
	 */
	@Override
	public void updateClientSecret( final String clientId, final String secret ) throws NoSuchClientException
	{
		final OAuthClientId oAuthClientId = new OAuthClientId( clientId );

		try
		{
			final boolean updated = _clientWriteDataService.updateClientSecretById(
				oAuthClientId,
				encodeClientSecret( secret ) );

			if( !updated )
			{
				throw new NoSuchClientException( "Client by id " + oAuthClientId + " does not exist!" );
			}
		}
		catch( final DAOException daoe )
		{
			throw new ClientRegistrationException( "Client by id " + oAuthClientId + " could not be updated!", daoe );
		}
	}

	@Override
	public void removeClientDetails( final String clientId ) throws NoSuchClientException
	{
		final OAuthClientId oAuthClientId = new OAuthClientId( clientId );

		try
		{
			// Tokens issued to the client are removed before the client itself, so none are left
			// behind for a deleted client. This removal still runs when the id turns out not to
			// exist and NoSuchClientException follows.
			_tokenWriteDataService.removeTokenByClientId( oAuthClientId );

			final boolean deleted = _clientWriteDataService.deleteClientById( oAuthClientId );

			if( !deleted )
			{
				throw new NoSuchClientException( "Client by id " + oAuthClientId + " does not exist!" );
			}
		}
		catch( final DAOException daoe )
		{
			throw new ClientRegistrationException( "Client by id " + oAuthClientId + " could not be deleted!", daoe );
		}
	}

	/**
	 * filter(ClientDetails.class) keeps only entries that are ClientDetails instances, drops
	 * nulls, and yields an immutable list.
	 */
	@Override
	public List<ClientDetails> listClientDetails()
	{
		return FluentIterable.from( _clientReadDataService.getAllClients() )
			.filter( ClientDetails.class )
			.toList();
	}

	@Override
	public ClientDetails loadClientByClientId( final String clientId ) throws ClientRegistrationException
	{
		final OAuthClientId oAuthClientId = new OAuthClientId( clientId );

		final ClientDetails result = _clientReadDataService.getClientById( oAuthClientId );
		// A null lookup result means the id is unknown and is reported as NoSuchClientException,
		// so this method never returns null.
		if( result == null )
		{
			throw new NoSuchClientException( "No client by id " + oAuthClientId + " known!" );
		}

		return result;
	}

	/**
	 * Spring calls this after constructor injection. Any exception from writing the built-in
	 * clients propagates, and bean creation fails.
	 */
	@Override
	public void afterPropertiesSet()
	{
		updateInternalOauthClientDetails();
	}

	/**
	 * Builds the built-in clients from configuration and writes each through addOrUpdateClient, so
	 * their stored values are reset to these definitions at every start. The web and mobile login
	 * clients are added only when their client id is configured.
	 */
	private void updateInternalOauthClientDetails()
	{
		// The internal client has only the client_credentials grant and ROLE_TASK_CREATOR, with
		// null in the refresh-token lifetime position.
		final OAuthClient internalClient = new OAuthClient(
			new OAuthClientId( _internalOauthClientConfiguration.getClientId() ),
			_internalOauthClientConfiguration.getClientCredentials(),
			ImmutableSet.of( "api" ),
			ImmutableSet.of( "client_credentials" ),
			ImmutableSet.of( new OAuthAuthority( "ROLE_TASK_CREATOR" ) ),
			INTERNAL_CLIENT_ACCESS_TOKEN_VALIDITY_SECONDS,
			null,
			ImmutableSet.of(),
			ImmutableSet.of() );

		addOrUpdateClient( internalClient );


		if (_openIdLoginConfiguration.getOpenIdLoginClientId() != null) {
			// The web login client's single redirect URI is the system domain prefix followed by
			// /login/oauth2/code/just.
			final String redirectUri = String.format("%s/login/oauth2/code/just", _serverUrlUtil.getSystemDomainPrefix());

			final OAuthClient loginClient = new OAuthClient(
					new OAuthClientId(_openIdLoginConfiguration.getOpenIdLoginClientId()),
					_openIdLoginConfiguration.getOpenIdLoginClientSecret(),
					ImmutableSet.of("api"),
					ImmutableSet.of("authorization_code"),
					ImmutableSet.of(new OAuthAuthority("ROLE_USER")),
					LOGIN_CLIENT_ACCESS_TOKEN_VALIDITY_SECONDS,
					null,
					ImmutableSet.of(),
					ImmutableSet.of(redirectUri));

			addOrUpdateClient(loginClient);
		}

		// The mobile login client has no secret (null) and may use the authorization_code and
		// refresh_token grants. Its token lifetimes come from the injected properties.
		if (_openIdLoginConfiguration.getOpenIdLoginMobileClientId() != null) {
			// The fixed set of custom-scheme redirect URIs accepted for the mobile client includes
			// the debug variants.
			final ImmutableSet<String> redirectUris = ImmutableSet.<String>of(
					"com.example.mobile.connect://oauth2redirect/",
					"com.example.mobile.social://oauth2redirect/",
					"com.example.mobile.chat://oauth2redirect",
					"com.example.mobile.community://oauth2redirect",
					"com.example.mobile.chat.debug://oauth2redirect",
					"com.example.mobile.community.debug://oauth2redirect"
			);

			final OAuthClient loginClientMobile = new OAuthClient(
					new OAuthClientId(_openIdLoginConfiguration.getOpenIdLoginMobileClientId()),
					null,
					ImmutableSet.of("api"),
					ImmutableSet.of("authorization_code", "refresh_token"),
					ImmutableSet.of(new OAuthAuthority("ROLE_USER")),
					_mobileLoginClientAccessTokenValiditySeconds,
					_mobileLoginClientRefreshTokenValiditySeconds,
					ImmutableSet.of(),
					redirectUris);

			addOrUpdateClient(loginClientMobile);
		}
	}

	/**
	 * Adds the client when the read service has no entry for its id. Otherwise it updates the
	 * details and then the secret, because updateClientDetails never touches the secret. For the
	 * mobile client the null secret stays null and is passed to updateClientSecretById.
	 */
	private void addOrUpdateClient(final OAuthClient internalClient) {
		if (_clientReadDataService.getClientById(internalClient.getId()) == null)
		{
			addClientDetails(internalClient);
		}
		else
		{
			updateClientDetails(internalClient);
			updateClientSecret(
					internalClient.getClientId(),
					internalClient.getClientSecret());
		}
	}
}
