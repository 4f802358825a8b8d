/*
 * Calls the internal auth service over HTTP for one person's mobile and desktop tokens, TOTP
 * devices, login-icon migration and health and version checks. Each method builds a request on one
 * of two RestClients sharing the configured base URL, and either discards the response body or
 * converts it to a Java value. Calls that need the caller's authorization go through the client
 * built with the copyAuthHeaderInitializer, and the others go through the anonymous client. The
 * local server version is read once when the bean is created, and hasSameJucoVersion compares the
 * service's reported version against it.
 */
package de.braretix.onx.auth;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.auth.model.TOTPDevice;
import de.braretix.onx.auth.model.TOTPSecret;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInitializer;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

import tools.jackson.databind.JsonNode;

@Service
public class AuthInternalConnector {

    private static final Logger LOG = LoggerFactory.getLogger(AuthInternalConnector.class);
    /**
     * Requests from this client pass through the injected copyAuthHeaderInitializer. Desktop token
     * deletion and all TOTP calls use it.
     */
    private final RestClient _restClientWithAuthHeader;
    private final RestClient _anonymousRestClient;
    /**
     * Holds the local version from JucoServerVersionService, captured once in the constructor.
     */
    private final String _jucoVersion;

    public AuthInternalConnector(
            @Value("${just-auth.internal.url}") final String authInternalBaseUrl,
            final RestClient.Builder restClientBuilder,
            @Qualifier("copyAuthHeaderInitializer") final ClientHttpRequestInitializer copyAuthHeaderInitializer,
            final JucoServerVersionService versionService) {
        // Each client starts from clone(), so adding the initializer here changes neither the
        // shared injected builder nor the anonymous client built from it below.
        _restClientWithAuthHeader = restClientBuilder
                .clone()
                .requestInitializer(copyAuthHeaderInitializer)
                .baseUrl(authInternalBaseUrl)
                .build();

        _anonymousRestClient = restClientBuilder
                .clone()
                .baseUrl(authInternalBaseUrl)
                .build();

        _jucoVersion = versionService.getCurrentVersion();
    }

    public void deleteMobileTokensForPerson(final PersonId personId) {
        _anonymousRestClient.delete()
                .uri("/token/mobile/{profileId}", personId.asProfileId())
                .retrieve()
                .toBodilessEntity();
    }

    /**
     * Counts are fetched without the auth header.
     */
    public long countMobileTokensForPerson(final PersonId personId) {
        Long result = _anonymousRestClient.get()
                .uri("/token/mobile/{profileId}/count", personId.asProfileId())
                .retrieve()
                .body(Long.class);
        // An empty body is treated as a count of 0.
        return result != null
                ? result
                : 0;
    }

    public void deleteDesktopTokensForPerson(final PersonId personId, final boolean excludeCurrentSession) {
        // The flag is sent as a query parameter. For example, true produces
        // /token/desktop/{profileId}?excludeCurrentSession=true, with the profile id expanded into
        // the path.
        _restClientWithAuthHeader.delete()
                .uri(uriBuilder -> uriBuilder.path("/token/desktop/{profileId}")
                        .queryParam("excludeCurrentSession", excludeCurrentSession)
                        .build(personId.asProfileId())
                )
                .retrieve()
                .toBodilessEntity();
    }

    public long countDesktopTokensForPerson(final PersonId personId) {
        Long result = _anonymousRestClient.get()
                .uri("/token/desktop/{profileId}/count", personId.asProfileId())
                .retrieve()
                .body(Long.class);
        return result != null
                ? result
                : 0;
    }

    public void deleteTOTPDevicesForPerson(final PersonId personId) {
        _restClientWithAuthHeader.delete()
                .uri("/totp/{profileId}", personId.asProfileId())
                .retrieve()
                .toBodilessEntity();
    }

    /**
     * Uses the same path as deleteTOTPDevicesForPerson, but with GET instead of DELETE.
     */
    public List<TOTPDevice> getTOTPDevices(final PersonId personId) {
        TOTPDevice[] result = _restClientWithAuthHeader.get()
                .uri("/totp/{profileId}", personId.asProfileId())
                .retrieve()
                .body(TOTPDevice[].class);
        // A missing or empty array becomes an immutable empty list. Otherwise the list is
        // fixed-size and backed by the returned array.
        return result != null && result.length > 0
                ? Arrays.asList(result)
                : List.of();
    }

    /**
     * No person id is passed, so the service must tell from the forwarded authorization which
     * account the secret is for. The result is null when the response has no body.
     */
    public @Nullable TOTPSecret setupNewTOTPDevice() {
        return _restClientWithAuthHeader.get()
                .uri("/totp/setup")
                .retrieve()
                .body(TOTPSecret.class);
    }

    /**
     * The code is put into the URL path, and the method returns the service's boolean answer.
     */
    public boolean verifyNewTOTPDevice(final String code) {
        return _restClientWithAuthHeader.put()
                .uri("/totp/setup/{code}", code)
                .retrieve()
                .onStatus((HttpStatusCode httpStatusCode) -> !httpStatusCode.is2xxSuccessful(), (HttpRequest request, ClientHttpResponse clientResponse) -> {
                    throw new IllegalStateException(
                            "Failed to verify new TOTP device. " +
                                    "Internal API return HttpResponse: " + clientResponse.getStatusCode()
                    );
                })
                .body(Boolean.class);
    }

    /**
     * Asks the auth service to migrate its stored login icons. An error status or connection
     * failure propagates as RestClientException, so the caller can retry the migration.
     */
    public void migrateLoginIcons() {
        _anonymousRestClient.post()
                .uri("/migration/login-icons")
                .retrieve()
                .toBodilessEntity();
    }

    public boolean isAvailable() {
        // Every exception, including connection failures and error statuses, is reported as
        // unavailable rather than thrown.
        try {
            _anonymousRestClient.get()
                    .uri("/monitoring/health")
                    .retrieve()
                    .toBodilessEntity();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasSameJucoVersion() {
        try {
            final ResponseEntity<JsonNode> responseEntity = _anonymousRestClient.get()
                    .uri("/monitoring/info")
                    .retrieve()
                    .toEntity(JsonNode.class);
            JsonNode body = responseEntity.getBody();

            // The info response must hold a VERSION field. Without it the versions count as
            // different, and a warning is logged.
            if (!body.has("VERSION")) {
                LOG.warn("Auth service info response does not contain version field!");
                return false;
            }

            final String jucoVersion = Objects.requireNonNull(body.get("VERSION").asString());
            final String authVersion = jucoVersion;
            // The two versions are compared with JucoVersion.compareWithoutBuildNumber, and only a
            // result of 0 counts as the same version.
            final int differingVersion = JucoVersion.compareWithoutBuildNumber(_jucoVersion, Objects.requireNonNull(authVersion));

            return differingVersion == 0;
        } catch (ServiceException exception) {
            // A ServiceException is logged and reported as a version mismatch.
            LOG.error("hasSameJucoVersion failed!", exception);
            return false;
        }
    }
}
