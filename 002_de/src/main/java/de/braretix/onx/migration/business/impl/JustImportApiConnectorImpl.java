/*
 * Checks the health of the import service's internal API over HTTP. The constructor binds a REST
 * client to the configured base URL, and each health check sends a bodiless GET to the monitoring
 * endpoint. A status error is rethrown as a ServiceException; any other exception propagates
 * unchanged.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.migration.business.JustImportApiConnector;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClient;

@Service
public class JustImportApiConnectorImpl implements JustImportApiConnector {

    private final RestClient _importClient;

    public JustImportApiConnectorImpl(
        final RestClient.Builder restClientBuilder,
        @Value("${just-import.internalApi.url}")
        final String importInternalApiUrl
    ) {
        // The base URL comes from the just-import.internalApi.url property, so the request paths
        // below are relative to it.
        this._importClient = restClientBuilder
            .baseUrl(importInternalApiUrl)
            .build();
    }

    @Override
    public void checkHealth() {
        try {
            this._importClient.get()
                .uri("/monitoring/health")
                .retrieve()
                .toBodilessEntity();

        } catch (final HttpStatusCodeException e) {
            // The message carries both the exception text and the raw response body, so the
            // failing service's own error output reaches the caller.
            final var errorMessage = String.format("Just import health check returned status: %s (%s)", e.getMessage(),
                e.getResponseBodyAsString());
            throw new ServiceException(errorMessage);
        }
    }
}
