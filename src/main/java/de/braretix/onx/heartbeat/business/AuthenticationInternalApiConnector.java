/*
 * Calls the authentication service's health endpoint over HTTP and turns an error status code into
 * a ServiceException with the code and body in its message. HeartbeatController uses it as its
 * authentication probe when ADFS is enabled.
 */
package de.braretix.onx.heartbeat.business;

import tools.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestOperations;

/**
 * Allows access to the REST-interface of heartbeat for health-checking a just-authentication service.
 */
@Service
public class AuthenticationInternalApiConnector {

	private final String _monitoringApiUrl;
	private final RestOperations _restTemplate;

	/**
	 * The base URL comes from the monitoring property, with a built-in local default when that is
	 * unset.
	 */
	@Autowired
	public AuthenticationInternalApiConnector(@Value("${just-authentication.monitoring.url:http://localhost:8002/authentication/manage}") final String monitoringApiUrl,
																						@Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
		_monitoringApiUrl = monitoringApiUrl;
		_restTemplate = restTemplate;
	}

	/**
	 * Health check, throws exception.
	 */
	public void checkHealth() {
		try {
			// Issues GET on the base URL plus "/health"; the parsed JSON body is discarded, so any
			// successful response counts as healthy.
			_restTemplate.getForEntity(_monitoringApiUrl + "/health", JsonNode.class);
		} catch (HttpStatusCodeException e) {
			throw new ServiceException("Authorization health check returned status: " + e.getMessage() + " ("
							+ e.getResponseBodyAsString() + ")");
		}
	}
}
