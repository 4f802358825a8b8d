/*
 * Client for the search service's internal HTTP API, built once from a base URL and the injected
 * RestClient builder. It checks health, reads the service version, triggers reindexing of all
 * types, of chosen types or of embeddings, and starts a cleanup of orphan content chunks. Health
 * and version requests wrap HTTP status errors in ServiceException with the response body
 * attached, while the other calls let RestClient exceptions propagate. isAvailable turns the
 * health check into a boolean.
 */
package de.braretix.onx.search.business;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.search.shared.model.SearchIndexType;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClient;

@Service
public class SearchInternalApiConnector {

    private static final Logger LOG = LoggerFactory.getLogger(SearchInternalApiConnector.class);

    private final RestClient _searchClient;

    @Autowired
    public SearchInternalApiConnector(
            @Value("${just.search.service.baseUrl:https://localhost:8003/search}") final String searchBaseUrl,
            final RestClient.Builder mtlsBuilder) {

        // When the property is unset the base URL defaults to a localhost address, and every
        // request path below is relative to it.
        _searchClient = mtlsBuilder.baseUrl(searchBaseUrl).build();
    }

    public void checkHealth() {

        // The body is discarded and only an error status matters. RestClient raises that status as
        // an HttpStatusCodeException, which is rewrapped here with the response body.
        try {
            _searchClient.get().uri("/internal/monitoring/health").retrieve().toBodilessEntity();
        } catch (final HttpStatusCodeException e) {
            throw new ServiceException(
                "Search-Service health check returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString()
                + ")");
        }
    }

    public boolean isAvailable() {

        // Any exception counts as unavailable, including connection failures, which are not
        // HttpStatusCodeException and pass through checkHealth unwrapped.
        try {
            checkHealth();
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    public String version() {

        try {
            // requireNonNull turns an empty response body into a NullPointerException, which this
            // catch does not handle.
            return Objects.requireNonNull(_searchClient.get().uri("/internal/version").retrieve().body(String.class));
        } catch (final HttpStatusCodeException e) {
            throw new ServiceException(
                "Search-Service just version request failed. Returned status: " + e.getMessage() + " ("
                + e.getResponseBodyAsString() + ")");
        }
    }

    public void reindexAll() {

        LOG.debug("Send POST request to reindex all types.");

        _searchClient.post().uri("/internal/reindexAll").retrieve().toBodilessEntity();

        LOG.info("Send Reindex all types to internal search api successfully.");
    }

    public void reindex(final SearchIndexType searchIndexType) {

        LOG.debug("Send POST request to reindex types {}.", searchIndexType.getSearchTypes());

        // One POST is sent per search type, in order. A failing request throws out of the loop, so
        // earlier types have already been requested and later ones are not.
        searchIndexType.getSearchTypes()
                       .forEach(
                           searchType -> _searchClient.post()
                                                      .uri("/internal/reindex/" + searchType)
                                                      .retrieve()
                                                      .toBodilessEntity());

        LOG.info("Send Reindex type {} to internal search api successfully.", searchIndexType.getSearchTypes());
    }

    public void reindexEmbeddings() {

        LOG.debug("Sending POST request to reindex embeddings.");
        _searchClient.post().uri("/internal/reindexEmbeddings").retrieve().toBodilessEntity();
        LOG.info("Successfully sent reindex embeddings request to internal search API.");
    }

    public void cleanupOrphanContentChunks() {

        // The service answers with the number of deleted chunks as the body. A missing body fails
        // with NullPointerException before anything is logged.
        final Long deleted = Objects.requireNonNull(
            _searchClient.post()
                         .uri("/internal/cleanupOrphanContentChunks")
                         .retrieve()
                         .body(Long.class));
        LOG.info("Orphan content chunk cleanup completed: {} chunks deleted.", deleted);
    }

}
