/*
 * Binds the shared Juno REST client to the FCM base URL, with login and notification paths under
 * /v1.
 */
package de.braretix.onx.push.business;

import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.license.business.LicenseService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;

/**
 * REST client for communication with Juno FCM notification service.
 */
@Service
@ParametersAreNonnullByDefault
public class JunoFcmRestClient extends AbstractJunoRestClient {

	/**
	 * The junoRestTemplate qualifier picks the RestTemplate built in
	 * PushNotificationConfiguration, with its pooled connections and timeouts. juno.fcm.api.url
	 * has no default, so it must be set for this bean to be created.
	 */
	@Autowired
	public JunoFcmRestClient(
			@Value("${juno.fcm.api.url}") final String junoFcmApiBaseUrl,
			@Qualifier("junoRestTemplate") final RestOperations restOperations,
			final LicenseService licenseService,
			final JucoObjectMapper objectMapper) {
		super(junoFcmApiBaseUrl, "/v1/login", "/v1/notification", restOperations, licenseService, objectMapper);
	}

}
