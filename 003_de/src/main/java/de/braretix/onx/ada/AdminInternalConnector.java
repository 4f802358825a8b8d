/*
 * Wraps REST calls from this server to an internal admin service whose base URL comes from the
 * just-admin.internal.url property. Every endpoint is that base URL plus a fixed path, sent
 * through the injected RestOperations. The health and info reads return the raw JSON response, and
 * isAvailable and hasSameJucoVersion build on them, turning request failures into false. The
 * migration calls let RestClientException reach the caller, while the republish calls catch and
 * log it. The local version is read once at construction and compared against the VERSION field
 * that the remote info endpoint reports.
 */
package de.braretix.onx.ada;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.ada.migration.AdaAppMigrationDto;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class AdminInternalConnector {

    private static final Logger LOG //
            = LoggerFactory.getLogger(AdminInternalConnector.class);

    private final String _adminInternalUrl;
    private final String _jucoVersion;
    private final RestOperations _restOperations;

    @Autowired
    public AdminInternalConnector(
            @Value("${just-admin.internal.url}") String adminInternalUrl,
            JucoServerVersionService versionService,
            @Qualifier("defaultRestTemplate") RestOperations restOperations) {
        _adminInternalUrl = adminInternalUrl;
        // The current version is captured once here, and hasSameJucoVersion always compares
        // against this snapshot rather than asking the version service again.
        _jucoVersion = versionService.getCurrentVersion();
        _restOperations = restOperations;
    }

    /**
     * Available means only that getHealth returned without a RestClientException. Neither the
     * response status nor the body is inspected here, so any response the template does not turn
     * into an exception counts as available.
     */
    public boolean isAvailable() {
        boolean available = false;
        try {
            getHealth();
            available = true;
        } catch (RestClientException exception) {
            // not available! available stays false
        }
        return available;
    }

    public ResponseEntity<JsonNode> getHealth() {
        return _restOperations.getForEntity(
                _adminInternalUrl + "/monitoring/health", JsonNode.class);
    }

    public ResponseEntity<JsonNode> getInfo() {
        return _restOperations.getForEntity(
                _adminInternalUrl + "/monitoring/info", JsonNode.class);
    }

    public HttpStatus migrateAppConfigs(
            List<AdaAppMigrationDto> adaAppMigrationData) {
        LOG.info("Send migration app-configs to ADA. Data: {}",
                adaAppMigrationData);
        // The list is sent as the POST body, serialized by the template's message converters. The
        // response body is read as a plain String and only its status is used.
        ResponseEntity<String> result = _restOperations.postForEntity(
                _adminInternalUrl + "/migration/app-configs",
                adaAppMigrationData, String.class);
        LOG.info("Finished sending app-configs to ADA. Status-Code: {}",
                result.getStatusCode());
        // Maps the raw numeric status onto the HttpStatus enum. HttpStatus.valueOf throws
        // IllegalArgumentException for a code that has no enum constant.
        return HttpStatus.valueOf(result.getStatusCode().value());
    }

    /**
     * Triggers the migration of the license user limits of all tenants on ADA with a POST request.
     * Like migrateAppConfigs, a failed request reaches the caller as RestClientException, so the
     * update process is not marked as done.
     */
    public void migrateLicenseUserLimit() {
        LOG.info("Send POST request to migrate license user limits.");
        // Posts with a null request body, so only the URL carries the request.
        ResponseEntity<String> result = _restOperations.postForEntity(
                _adminInternalUrl + "/migration/license-user-limit", null,
                String.class);
        LOG.info("Finished migrating license user limits on ADA. Status-Code: {}",
                result.getStatusCode());
    }

    /**
     * triggers republish of all idp configs on ada with a POST request.
     */
    public void republishAllIdpConfigs() {
        // A RestClientException is logged and not rethrown, so this method returns normally
        // whether or not the republish succeeded. Any other runtime exception still propagates.
        try {
            LOG.info("Send POST request to republish idp configs.");
            _restOperations.postForEntity(
                    _adminInternalUrl + "/republish/idp-configs", null,
                    String.class);
        } catch (RestClientException exception) {
            LOG.error("Republish-idp-configs failed!", exception);
        }
    }

    /**
     * triggers republishAllApps on ada with a POST request.
     * Triggers republish of all appconfigs on ADA.
     */
    public void republishAllAppConfigs() {
        try {
            LOG.info("Send POST request to republish apps.");
            _restOperations.postForEntity(_adminInternalUrl + "/republish/apps",
                    null, String.class);
        } catch (RestClientException exception) {
            LOG.error("Republish-apps failed!", exception);
        }
    }

    /**
     * triggers republishAllTenants on ada with a POST request.
     * Triggers republish of all tenant settings on ADA.
     */
    public void republishAllTenants() {
        try {
            LOG.info("Send POST request to republish tenants.");
            _restOperations.postForEntity(
                    _adminInternalUrl + "/republish-tenants", null,
                    String.class);
        } catch (RestClientException exception) {
            LOG.error("Republish-tenants failed!", exception);
        }
    }

    /**
     * Returns true only when both versions are equal once build numbers are ignored, meaning
     * compareWithoutBuildNumber returns 0. An unreadable remote version or a ServiceException
     * gives false.
     */
    public boolean hasSameJucoVersion() {
        try {
            final String adaVersion = getAdaVersion();
            if (adaVersion == null) {
                // ADA version could not be read, already logged
                return false;
            }
            // Any ServiceException raised inside this try block is logged below and treated as a
            // version mismatch.
            return JucoVersion.compareWithoutBuildNumber(_jucoVersion,
                    adaVersion) == 0;
        } catch (ServiceException exception) {
            LOG.error("hasSameJucoVersion failed!", exception);
            return false;
        }
    }

    @Nullable
    private String getAdaVersion() {
        try {
            // Reads the VERSION field of the info JSON as text. textValue returns null when that
            // node is not a text node, and hasSameJucoVersion treats that null as a mismatch.
            return Objects.requireNonNull(getInfo().getBody()).get("VERSION")
                    .textValue();
        } catch (RestClientException exception) {
            // A failed info request is logged here and reported as null, so callers only need to
            // check for null.
            LOG.error("getAdaVersion failed!", exception);
            return null;
        }
    }

}
