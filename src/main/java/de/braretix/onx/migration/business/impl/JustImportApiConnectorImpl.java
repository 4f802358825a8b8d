/*
 * Wraps HTTP calls to an internal import service, made through one RestClient whose base URL is
 * set once from configuration at construction. The health check turns an error status into a
 * ServiceException; the republish call posts a request and only logs whether the service answered
 * true.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.migration.business.JustImportApiConnector;
import de.braretix.onx.migration.business.PersonImportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClient;

@Service
public class JustImportApiConnectorImpl implements JustImportApiConnector {

    private static final Logger LOG = LoggerFactory.getLogger(JustImportApiConnectorImpl.class);
    private final RestClient _importClient;

    public JustImportApiConnectorImpl(
            final RestClient.Builder restClientBuilder,
            @Value("${just-import.internalApi.url}") final String importInternalApiUrl) {
        // The relative URIs used below resolve against this base URL.
        _importClient = restClientBuilder.baseUrl(importInternalApiUrl).build();
    }

    @Override
    public void checkHealth() {
        try {
            _importClient.get()
                    .uri("/monitoring/health")
                    .retrieve()
                    .toBodilessEntity();
        } catch (HttpStatusCodeException e) {
            // Only status errors are wrapped here, so connection failures propagate as other
            // RestClient exceptions.
            String errorMessage = String.format("Just import health check returned status: %s (%s)",
                    e.getMessage(), e.getResponseBodyAsString());

            throw new ServiceException(errorMessage);
        }
    }

    @Override
    public void republishScimUserGroups() {
        PersonImportService.IMPORT_LOG.info("Republishing SCIM user groups");

        Boolean response = _importClient.post()
                .uri("/import/userGroups/republish?method=SCIM")
                .retrieve()
                .body(Boolean.class);

        // A null body and false both take the error branch, while an error status throws before
        // this point.
        if (Boolean.TRUE.equals(response)) {
            LOG.info("Successfully republished SCIM user groups");
        } else {
            LOG.error("Failed to republished SCIM user groups");
        }
    }
}
