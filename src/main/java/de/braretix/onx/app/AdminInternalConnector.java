/*
 * Calls the internal administration service over HTTP for health and info probes, migrations,
 * republishing and tenant manager lookups, using a RestClient whose base URL comes from
 * configuration. The local version is read once at construction and compared against the version
 * the remote info endpoint reports. Migration calls let request failures reach the caller, while
 * republish calls log and swallow them. Availability, version and manager lookups turn request
 * failures into false or an empty result.
 */
package de.braretix.onx.app;

import org.springframework.http.HttpStatus;
import java.util.List;
import de.braretix.onx.ada.migration.AdaAppMigrationDto;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TenantManagerId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;
import org.springframework.web.client.RestClientException;

import tools.jackson.databind.JsonNode;

@Service
public class AdminInternalConnector {

  private static final Logger LOG = LoggerFactory.getLogger(AdminInternalConnector.class);

  private final String _jucoVersion;
  private final RestClient _restClient;

  @Autowired
  public AdminInternalConnector(@Value("${just-admin.internal.url}") final String adminInternalUrl,
                                final JucoServerVersionService versionService,
                                final RestClient.Builder restClientBuilder) {
    // Stored for the bean's lifetime; hasSameJucoVersion compares against this value.
    _jucoVersion = versionService.getCurrentVersion();
    _restClient = restClientBuilder.baseUrl(adminInternalUrl).build();
  }

  public boolean isAvailable() {
    // RestClient's retrieve throws a RestClientException both for connection errors and for error
    // status codes, so either one makes the service count as unavailable.
    try {
      getHealth();
    } catch (RestClientException exception) {
      return false;
    }
    return true;
  }

  public ResponseEntity<JsonNode> getHealth() {
    return _restClient.get().uri("/monitoring/health").retrieve().toEntity(JsonNode.class);
  }

  public ResponseEntity<JsonNode> getInfo() {
    return _restClient.get().uri("/monitoring/info").retrieve().toEntity(JsonNode.class);
  }

  /**
   * Unlike the republish methods, a failed send reaches the caller.
   */
  public HttpStatus migrateAppConfigs(final List<AdaAppMigrationDto> adaAppMigrationData) {
    LOG.info("Send migration app-configs to ADA. Data: {}", adaAppMigrationData);
    final ResponseEntity<Void> result = _restClient.post().uri("/migration/app-configs").body(adaAppMigrationData)
        .retrieve().toBodilessEntity();
    LOG.info("Finished sending app-configs to ADA. Status-Code: {}", result.getStatusCode());
    // Error statuses have already thrown in retrieve. A code that HttpStatus does not know makes
    // valueOf throw IllegalArgumentException.
    return HttpStatus.valueOf(result.getStatusCode().value());
  }

  /**
   * Triggers the migration of the license user limits of all tenants; a failed request reaches the
   * caller, so the update process is not marked as done.
   */
  public void migrateLicenseUserLimit() {
    LOG.info("Send POST request to migrate license user limits.");
    final ResponseEntity<Void> result = _restClient.post().uri("/migration/license-user-limit").retrieve()
        .toBodilessEntity();
    LOG.info("Finished migrating license user limits on ADA. Status-Code: {}", result.getStatusCode());
  }

  public void republishAllIdpConfigs() {
    // Unlike the migration calls, a failed request is only logged, so the caller cannot tell
    // whether the republish happened.
    try {
      LOG.info("Send POST request to republish idp configs.");
      _restClient.post().uri("/republish/idp-configs").retrieve().toBodilessEntity();
    } catch (RestClientException exception) {
      LOG.error("Republish-idp-configs failed!", exception);
    }
  }

  public void republishAllAppConfigs() {
    try {
      LOG.info("Send POST request to republish apps.");
      _restClient.post().uri("/republish/apps").retrieve().toBodilessEntity();
    } catch (RestClientException exception) {
      LOG.error("Republish-apps failed!", exception);
    }
  }

  public void republishAllTenants() {
    try {
      LOG.info("Send POST request to republish tenants.");
      _restClient.post().uri("/republish-tenants").retrieve().toBodilessEntity();
    } catch (RestClientException exception) {
      LOG.error("Republish-tenants failed!", exception);
    }
  }

  /**
   * Compares versions ignoring the build number. If the version lookup returns null, the result
   * is false.
   */
  public boolean hasSameJucoVersion() {
    try {
      // Null means the info call failed or returned no textual VERSION field.
      final String adaVersion = getAdaVersion();
      if (adaVersion == null) {
        return false;
      }
      return JucoVersion.areEqualWithoutBuildNumber(_jucoVersion, adaVersion);
    } catch (ServiceException exception) {
      // A ServiceException thrown while reading or comparing versions is logged and treated as a
      // mismatch.
      LOG.error("hasSameJucoVersion failed!", exception);
      return false;
    }
  }

  private @Nullable String getAdaVersion() {
    try {
      // Reads the VERSION field of the info JSON. textValue gives null when the field is not a
      // JSON string, and only a RestClientException is turned into null here.
      return Objects.requireNonNull(getInfo().getBody()).get("VERSION").textValue();
    } catch (RestClientException exception) {
      LOG.error("getAdaVersion failed!", exception);
      return null;
    }
  }

  public Optional<Set<TenantManagerId>> getTenantManagers(final TenantId tenantId) {
    try {
      // The tenant id fills the {tenantId} template variable. The body is read as a set of
      // strings, so duplicate ids collapse into one.
      final Set<String> managerIdStrings = _restClient.get()
        .uri("/tenant/manager/{tenantId}", tenantId)
        .retrieve()
        .body(new ParameterizedTypeReference<Set<String>>() {});
      if (managerIdStrings == null) {
        return Optional.empty();
      }
      final Set<TenantManagerId> managerIds = managerIdStrings.stream()
        .map(it -> {
          // Each id string names its kind by prefix: "PROFILE,..." goes to ProfileId.parse and
          // "USER_GROUP,..." goes to UserGroupId.parseOrThrow. Any other prefix throws
          // IdParseException, which the RestClientException catch below does not handle, so it
          // reaches the caller.
          if (it.startsWith("USER_GROUP,")) {
            return UserGroupId.parseOrThrow(it);
          }
          if (it.startsWith("PROFILE,")) {
            return ProfileId.parse(it);
          }
          throw new IdParseException("Could not parse '" + it + "' to TenantManagerId");
        })
        .collect(Collectors.toSet());
      return Optional.of(managerIds);
    } catch (RestClientException exception) {
      // A failed request yields an empty Optional, the same result as a response without a body.
      LOG.error("getTenantManager failed!", exception);
    }
    return Optional.empty();
  }
}
