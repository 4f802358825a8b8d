/*
 * Wraps HTTP calls to the search service's internal endpoints: a health check, a version query and
 * reindex triggers. One RestClient is built in the constructor from a configured base URL and
 * holds no other state, so all methods share its settings. checkHealth and version turn HTTP
 * status errors into ServiceException with the response body attached. isAvailable reduces
 * checkHealth to a boolean. The reindex methods let every client exception propagate unchanged.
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

	private static final Logger LOG =
			LoggerFactory.getLogger(SearchInternalApiConnector.class);
	private final RestClient _searchClient;

	/**
	 * The base URL falls back to the localhost default when the property is unset; request paths
	 * below are appended to it.
	 */
	@Autowired
	public SearchInternalApiConnector(
			@Value("${just.search.service.baseUrl:https://localhost:8003/search}")
			final String searchBaseUrl,
			final RestClient.Builder mtlsBuilder) {

		_searchClient = mtlsBuilder.baseUrl(searchBaseUrl).build();
	}

	public void checkHealth() {
		// retrieve() fails on a 4xx or 5xx status with an HttpStatusCodeException, which is
		// wrapped below. Connection failures are a different exception type and pass through
		// uncaught.
		try {
			_searchClient.
					get().
					uri("/internal/monitoring/health").
					retrieve().
					toBodilessEntity();
		} catch (final HttpStatusCodeException e) {
			throw new ServiceException(
					"Search-Service health check returned status: "
							+ e.getMessage() + " (" +
							e.getResponseBodyAsString() + ")");
		}
	}

	/**
	 * Catching Exception covers both the wrapped status error and connection failures, so any
	 * problem reaching the service yields false.
	 */
	public boolean isAvailable() {
		try {
			checkHealth();
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	public String version() {
		try {
			// A response with no body would make body() return null; requireNonNull turns that
			// into a NullPointerException, which the status-error handler does not catch.
			return Objects.requireNonNull(_searchClient.
					get().
					uri("/internal/version").
					retrieve().
					body(String.class));
		} catch (final HttpStatusCodeException e) {
			throw new ServiceException(
					"Search-Service just version request failed. Returned status: "
							+ e.getMessage() + " (" +
							e.getResponseBodyAsString() + ")");
		}
	}

	public void reindexAll() {
		LOG.debug("Send POST request to reindex all types.");
		_searchClient.
				post().
				uri("/internal/reindexAll").
				retrieve().
				toBodilessEntity();
		LOG.info("Send Reindex all types to internal search api successfully.");
	}

	public void reindex(final SearchIndexType searchIndexType) {
		LOG.debug("Send POST request to reindex types {}.",
				searchIndexType.getSearchTypes());
		// One POST is sent per type, in list order. For PEOPLE that is /internal/reindex/PROFILE,
		// then /internal/reindex/USER_GROUP. A failure stops the loop, so earlier types stay
		// triggered and later ones are skipped.
		searchIndexType.getSearchTypes().forEach(searchType -> _searchClient.
				post().
				uri("/internal/reindex/" + searchType).
				retrieve().
				toBodilessEntity());
		LOG.info("Send Reindex type {} to internal search api successfully.",
				searchIndexType.getSearchTypes());
	}

	public void reindexEmbeddings() {
		LOG.debug("Sending POST request to reindex embeddings.");
		_searchClient.
				post().
				uri("/internal/reindexEmbeddings").
				retrieve().
				toBodilessEntity();
		LOG.info(
				"Successfully sent reindex embeddings request to internal search API.");
	}

}
