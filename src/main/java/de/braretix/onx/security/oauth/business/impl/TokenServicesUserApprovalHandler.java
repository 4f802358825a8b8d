/*
 * Decides whether an OAuth authorization request may skip the user consent step, and records the
 * user's answer when it may not. Pre-approval first approves at once if the client auto-approves
 * every requested scope. Otherwise it approves only when the token services return an unexpired
 * access token for the request and the user is authenticated. After consent, the
 * user_oauth_approval parameter sets the flag, and isApproved simply reports whatever flag the
 * earlier steps stored on the request.
 */
package de.braretix.onx.security.oauth.business.impl;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.AuthorizationRequest;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.ClientRegistrationException;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.approval.UserApprovalHandler;
import org.springframework.security.oauth2.provider.token.AuthorizationServerTokenServices;
import org.springframework.stereotype.Service;

@Service("userApprovalHandler")
@ParametersAreNonnullByDefault
public class TokenServicesUserApprovalHandler implements UserApprovalHandler {
	/**
	 * True only when a client was loaded, the scope is non-null and the client auto-approves that
	 * scope. With a null client, every scope is rejected.
	 */
	private static final class IsAutoApprovingScope
			implements Predicate<String> {
		private final ClientDetails _client;

		private IsAutoApprovingScope(@Nullable final ClientDetails client) {
			_client = client;
		}

		@Override
		public boolean apply(final String scope) {
			return (_client != null) && (scope != null) && _client.isAutoApprove(scope);
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(TokenServicesUserApprovalHandler.class);

	private final AuthorizationServerTokenServices _tokenServices;
	private final ClientDetailsService _clientDetailsService;

	@Autowired
	public TokenServicesUserApprovalHandler(final AuthorizationServerTokenServices tokenServices, final ClientDetailsService clientDetailsService) {
		_tokenServices = tokenServices;
		_clientDetailsService = clientDetailsService;
	}

	@Override
	public boolean isApproved(final AuthorizationRequest authorizationRequest, final Authentication userAuthentication) {
		// Relies on checkForPreApproval or updateAfterApproval having already set the flag on this
		// request.
		return authorizationRequest.isApproved();
	}

	@Override
	public AuthorizationRequest checkForPreApproval(final AuthorizationRequest authorizationRequest, final Authentication userAuthentication) {
		// An auto-approving client short-circuits, so the token services are not consulted.
		final boolean autoApprovingClient = checkForAutoApprovingClient(authorizationRequest);
		if (autoApprovingClient) {
			authorizationRequest.setApproved(true);
			return authorizationRequest;
		}

		final boolean accessTokenExistsAndIsNotExpired = checkForExistingAccessToken(authorizationRequest, userAuthentication);
		final boolean isUserAuthenticated = checkForUserAuthentication(userAuthentication);

		// Both conditions are required. An unexpired token alone does not approve a request from
		// an unauthenticated user.
		final boolean approved = accessTokenExistsAndIsNotExpired && isUserAuthenticated;
		authorizationRequest.setApproved(approved);
		return authorizationRequest;
	}

	private boolean checkForUserAuthentication(@Nullable final Authentication userAuthentication) {
		return (userAuthentication != null) && userAuthentication.isAuthenticated();
	}

	private boolean checkForExistingAccessToken(final AuthorizationRequest authorizationRequest, final Authentication userAuthentication) {
		// Wraps the request and user into the authentication form that
		// AuthorizationServerTokenServices.getAccessToken takes.
		final OAuth2Request oAuth2Request = authorizationRequest.createOAuth2Request();
		final OAuth2Authentication authentication = new OAuth2Authentication(oAuth2Request, userAuthentication);

		final OAuth2AccessToken accessToken = _tokenServices.getAccessToken(authentication);
		return (accessToken != null) && !accessToken.isExpired();
	}

	private boolean checkForAutoApprovingClient(final AuthorizationRequest authorizationRequest) {
		final ClientDetails client = loadClientOptional(authorizationRequest.getClientId());
		// Guava's allMatch returns true for an empty scope set. So a request with no scopes is
		// auto-approved even when no client could be loaded.
		return FluentIterable.from(authorizationRequest.getScope()).allMatch(new IsAutoApprovingScope(client));
	}

	@CheckForNull
	private ClientDetails loadClientOptional(@Nullable final String clientId) {
		// A null client id, or a client registration failure, gives null, so no requested scope
		// counts as auto-approved.
		if (clientId == null) {
			return null;
		}

		try {
			return _clientDetailsService.loadClientByClientId(clientId);
		} catch (final ClientRegistrationException e) {
			LOG.warn("Client registration problem prevents autoapproval check for client={}", clientId, e);
			return null;
		}
	}

	@Override
	public AuthorizationRequest updateAfterApproval(final AuthorizationRequest authorizationRequest, final Authentication userAuthentication) {
		final Map<String, String> approvalParameters = authorizationRequest.getApprovalParameters();
		final String flag = approvalParameters.get("user_oauth_approval");
		// Matching ignores case, so true, TRUE and True all approve. A missing flag or any other
		// value denies.
		final boolean approved = (flag != null) && flag.toLowerCase().equals("true");
		authorizationRequest.setApproved(approved);
		return authorizationRequest;
	}

	@Override
	public Map<String, Object> getUserApprovalRequest(final AuthorizationRequest authorizationRequest, final Authentication userAuthentication) {
		final Map<String, Object> model = new HashMap<String, Object>();
		// The consent view's model receives every request parameter of the authorization request.
		model.putAll(authorizationRequest.getRequestParameters());
		return model;
	}
}
