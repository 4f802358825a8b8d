/*
 * Starts the remote wiki service's publish and reindex jobs, checks whether that service is
 * reachable, and looks up wiki names over HTTP through the injected RestOperations. Every URL is
 * the configured base URL with a fixed path appended. The publish and reindex methods send an
 * empty POST and ignore the reply. Any RestClientException they meet is logged and rethrown as a
 * ServiceException through logAndThrow. The instance keeps no state beyond its two final fields,
 * so its methods can be called in any order.
 */
package de.braretix.onx.wiki.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.WikiInfo;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.onx.wiki.shared.model.WikiId;

import java.util.HashMap;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class WikiInternalApiConnectorImpl implements WikiInternalApiConnector {

    private static final Logger LOGGER = LoggerFactory.getLogger(WikiInternalApiConnectorImpl.class);


    /**
     * Base URL that each method concatenates with a path starting with '/', so a value that ends
     * in a slash would produce '//' in every request URL.
     */
    private final String _wikiInternalApiUrl;
    private final RestOperations _restTemplate;

    /**
     * Spring constructor.
     */
    @Autowired
    public WikiInternalApiConnectorImpl(@Value("${just-wiki.internalApi.url}") final String wikiInternalApiUrl,
                                        @Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
        _wikiInternalApiUrl = wikiInternalApiUrl;
        _restTemplate = restTemplate;
    }

    @Override
    public void publishAllWikiPermissions() {
        // postForLocation sends a POST with a null body and discards the returned Location, so
        // only success or a RestClientException matters to the caller.
        try {
            //noinspection ConstantConditions
            _restTemplate.postForLocation(_wikiInternalApiUrl + "/publish/permissions", null); //NOSONAR $NON-NLS$
            //noinspection NullableProblems
        } catch (final RestClientException e) {
            // logAndThrow only builds the exception, so this throw is what leaves the method, with
            // the original RestClientException kept as the cause.
            throw logAndThrow("Failed to publish all permissions.", e); //$NON-NLS$
        }
    }

    /**
     * Same empty-POST pattern as publishAllWikiPermissions, aimed at the full reindex path.
     */
    @Override
    public void reindexWiki() {
        try {
            //noinspection ConstantConditions
            _restTemplate.postForLocation(_wikiInternalApiUrl + "/search/reindexAll", null); //NOSONAR $NON-NLS$
            //noinspection NullableProblems
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to reindex wiki.", e); //$NON-NLS$
        }
    }

    /**
     * Same pattern as reindexWiki, but for the wiki containers path only.
     */
    @Override
    public void reindexWikiContainers() {
        try {
            //noinspection ConstantConditions
            _restTemplate.postForLocation(_wikiInternalApiUrl + "/search/reindexWikis", null); //NOSONAR $NON-NLS$
            //noinspection NullableProblems
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to reindex all wikis.", e); //$NON-NLS$
        }
    }

    @Override
    public void reindexWikiChapters() {
        try {
            //noinspection ConstantConditions
            _restTemplate.postForLocation(_wikiInternalApiUrl + "/search/reindexChapters", null); //NOSONAR $NON-NLS$
            //noinspection NullableProblems
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to reindex all chapters.", e); //$NON-NLS$
        }
    }

    @Override
    public void reindexWikiArticles() {
        try {
            //noinspection ConstantConditions
            _restTemplate.postForLocation(_wikiInternalApiUrl + "/search/reindexArticles", null); //NOSONAR $NON-NLS$
            //noinspection NullableProblems
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to reindex all articles.", e); //$NON-NLS$
        }
    }

    @Override
    public boolean available() {
        try {
            // The response body is ignored, so any reply that RestOperations does not turn into an
            // exception counts as available.
            _restTemplate.getForObject(_wikiInternalApiUrl + "/monitoring/health", String.class);
            //noinspection NullableProblems
        } catch (final RestClientException e) {
            LOGGER.error("Failed get the status of the internal wiki api", e);
            // Unlike checkHealth, a failure here is logged and reported as false instead of being
            // thrown.
            return false;
        }
        return true;
    }

    @Override
    public void checkHealth() {
        try {
            _restTemplate.getForObject(_wikiInternalApiUrl + "/monitoring/health", String.class);
        } catch (final RestClientException e) {
            // Only the RestClientException's message is carried into the ServiceException, which
            // is built without a cause and is not logged here.
            throw new ServiceException("Wiki health check returned status: " + e.getMessage());
        }
    }

    @Nonnull
    @Override
    public ImmutableMap<WikiId, WikiInfo> wikiInfosByIds(final Set<WikiId> ids) {
        // An empty set returns an empty map without making any HTTP call.
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        try {
            // The whole id set is sent as the request body, and the reply is read as a raw HashMap
            // whose keys are id strings and whose values are names.
            final HashMap<String, String> result = _restTemplate.postForObject( //
                    _wikiInternalApiUrl + "/wikiNamesByIds", ids, HashMap.class);

            // The Guava builder's build throws IllegalArgumentException if two returned keys parse
            // to equal WikiIds.
            final ImmutableMap.Builder<WikiId, WikiInfo> builder = new ImmutableMap.Builder<>();
            result.forEach((wikiIdString, s) -> {
                // Each key is parsed back into a WikiId, and the same WikiId object is used both
                // as the map key and inside the WikiInfo.
                final WikiId wikiId = new WikiId(CompoundIdStringUtil.parseStringId(wikiIdString));
                builder.put(wikiId, new WikiInfo(wikiId, s));
            });
            return builder.build();
            //noinspection NullableProblems
        } catch (final RestClientException e) {
            // Only RestClientException is caught here, so exceptions from parsing the keys or from
            // building the map reach the caller unwrapped.
            throw logAndThrow("Failed to retrieve WikiNames.", e);
        }
    }

    /**
     * Logs msg with the cause, then returns a ServiceException whose message points to the log, so
     * callers must write throw logAndThrow(...).
     */
    @Nonnull
    private static ServiceException logAndThrow(final String msg, @Nullable final Throwable e) {
        LOGGER.error(msg, e);
        return new ServiceException(msg + " See log for more details.", e); //$NON-NLS$
    }
}
