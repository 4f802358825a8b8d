/*
 * Logs a person out of mobile apps by deleting the OAuth access tokens issued to mobile clients
 * and removing the person's push notification targets, and counts such tokens. Both public methods
 * use getAllMobileClientIds, so deletion and counting cover the same set of clients.
 */
package de.braretix.onx.security.service.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.push.business.PushNotificationService;
import de.braretix.onx.security.oauth.business.OAuthTokenService;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.onx.zookeeper.OpenIdLoginConfiguration;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MobileLogoutServiceImpl implements MobileLogoutService {
	/**
	 * Always part of the client set, whether or not an OpenID mobile client is configured.
	 */
	private static final OAuthClientId OLD_MOBILE_CLIENT = new OAuthClientId("mobile-apps");
	private final OAuthTokenService _oAuthTokenService;
	private final PushNotificationService _pushNotificationService;
	private final OpenIdLoginConfiguration _openIdLoginConfiguration;

	@Autowired
	public MobileLogoutServiceImpl(OAuthTokenService oAuthTokenService, PushNotificationService pushNotificationService,
			OpenIdLoginConfiguration openIdLoginConfiguration) {
		_oAuthTokenService = oAuthTokenService;
		_pushNotificationService = pushNotificationService;
		_openIdLoginConfiguration = openIdLoginConfiguration;
	}

	@Override
	public void logoutFromMobileDevices(PersonId personId) {
		// Tokens of every mobile client in the set are deleted before the push targets are
		// removed.
		_oAuthTokenService.deleteAccessTokensByPersonIdWithClientId(personId, getAllMobileClientIds());
		// The push service takes a set of persons, so the single id is wrapped in a one-element
		// set.
		_pushNotificationService.removePushTargetAppsOfPersonIds(ImmutableSet.of(personId));
	}

	@Override
	public long countMobileLogins(PersonId personId) {
		return _oAuthTokenService.countAccessTokensByPersonIdWithClientId(personId, getAllMobileClientIds());
	}

	@Nonnull
	private Set<OAuthClientId> getAllMobileClientIds() {
		// Read on every call rather than once in the constructor.
		String mobileLoginClient = _openIdLoginConfiguration.getOpenIdLoginMobileClientId();
		// Without a configured OpenID mobile client only the fixed client is used; with one, the
		// set holds both clients.
		if (mobileLoginClient == null) {
			return Set.of(OLD_MOBILE_CLIENT);
		} else {
			return Set.of(OLD_MOBILE_CLIENT, new OAuthClientId(mobileLoginClient));
		}
	}
}
