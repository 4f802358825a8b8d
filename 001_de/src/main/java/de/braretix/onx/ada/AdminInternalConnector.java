package de.braretix.onx.ada;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class AdminInternalConnector {

	private static final Logger LOG = LoggerFactory.getLogger(AdminInternalConnector.class);

	private final String _adminInternalUrl;
	private final String _jucoVersion;
	private final RestOperations _restOperations;

	@Autowired
	public AdminInternalConnector(
			@Value("${just-admin.internal.url}") final String adminInternalUrl,
			final JucoServerVersionService versionService,
			@Qualifier("defaultRestTemplate") final RestOperations restOperations) {
		_adminInternalUrl = adminInternalUrl;
		// Read once at construction, so a later change of the running version is not seen by
		// hasSameJucoVersion.
		_jucoVersion = versionService.getCurrentVersion();
		_restOperations = restOperations;
	}

	/**
	 * Any RestClientException from the health call counts as unavailable; other runtime exceptions
	 * still propagate to the caller.
	 */
	public boolean isAvailable() {
		try {
			// any endpoint, does not matter
			getHealth();
			return true;
		} catch (RestClientException e) {
			return false;
		}
	}

	public ResponseEntity<JsonNode> getHealth() {

		return _restOperations.getForEntity(_adminInternalUrl + "/monitoring/health", JsonNode.class);
	}

	public ResponseEntity<JsonNode> getInfo() {

		return _restOperations.getForEntity(_adminInternalUrl + "/monitoring/info", JsonNode.class);
	}

	/**
	 * Failures are only logged, so callers such as syncAllPermissions carry on without the tenant
	 * republish.
	 */
	public void republishAllTenants() {
		try {
			LOG.info("Send POST request to republish tenants.");
			_restOperations.postForEntity(_adminInternalUrl + "/republish-tenants", null, String.class);
		} catch (final RestClientException e) {
			LOG.error("Republish-tenants failed!", e);
		}
	}

	/**
	 * Return true if the JUCO version matches the ADA version. <br>
	 * In case of an exception return false, because whatever is wrong should be fixed before continuing. <br>
	 * Versions don't have to include build numbers, so hotfixes can be tested.
	 */
	public boolean hasSameJucoVersion() {
		try {
			final String adaVersion = getAdaVersion();
			if (adaVersion == null) {
				return false;
			}
			// A missing ADA version and a ServiceException are mapped to false here; only the latter is logged here.
			return JucoVersion.compareWithoutBuildNumber(_jucoVersion, adaVersion) == 0;
		} catch (final ServiceException e) {
			LOG.error("hasSameJucoVersion failed!", e);
			return false;
		}
	}

	private @Nullable String getAdaVersion() {
		try {
			// A missing body or a missing VERSION field ends in a NullPointerException, and a
			// VERSION value that is not text yields null.
			final var infoJsonBody = Objects.requireNonNull(getInfo().getBody());
			return infoJsonBody.get("VERSION").textValue();
		} catch (final RestClientException e) {
			LOG.error("getAdaVersion failed!", e);
			return null;
		}
	}
}
