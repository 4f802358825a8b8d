package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.searchnew.business.BasicSearchService;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.OpenSearchResultEntryBean;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderCapabilities;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchProviderType;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A search provider that queries an external OpenSearch feed (RSS or Atom). The feed URL is built
 * from the configured OpenSearch URL template, whose placeholders {searchTerms}, {startIndex},
 * {startPage} and {count} are replaced per request. Feeds that cannot page are handled with
 * simulated paging: the first offset + count entries are requested and the page is cut out here.
 */
public abstract class OpenSearchSearchService implements BasicSearchService {

    private static final Logger LOG = LoggerFactory.getLogger(OpenSearchSearchService.class);

    private static final int DEFAULT_TIMEOUT_MILLIS = 10000;

    private String _id;

    private String _urlTemplate;

    private boolean _simulatePaging = false;

    private int _timeoutMillis = DEFAULT_TIMEOUT_MILLIS;

    private final Function<SyndEntry, FederatedSearchResultEntry> _toResultEntry = new Function<SyndEntry, FederatedSearchResultEntry>() {
        @Override
        public FederatedSearchResultEntry apply(final SyndEntry entry) {
            // Entries without a title or link produce no result.
            if (entry == null || entry.getTitle() == null || entry.getLink() == null) {
                return null;
            }
            return createResult(entry.getTitle(), entry.getLink(),
                    entry.getDescription() != null ? entry.getDescription().getValue() : "");
        }
    };

    @Override
    public SearchResult<FederatedSearchResultEntry> search(final SearchParameters searchParameters, final int offset, final int limit,
                                                           @Nullable final String sortField, final SearchAuthorizationCheckContext checkContext) {
        // An external search needs a search text; without one there is nothing to ask for.
        if (!searchParameters.hasText()) {
            return SearchResult.empty();
        }
        final String feedUrl = getFeedUrl(searchParameters, offset, limit, checkContext);
        final SyndFeed feed = readFeed(feedUrl);
        @SuppressWarnings("unchecked")
        final List<SyndEntry> allEntries = feed.getEntries();
        final List<SyndEntry> pageEntries;
        if (_simulatePaging) {
            // The feed starts at the first result, so the requested page is cut out here.
            final int from = Math.min(offset, allEntries.size());
            final int to = (int) Math.min((long) offset + limit, allEntries.size());
            pageEntries = allEntries.subList(from, to);
        } else {
            pageEntries = allEntries;
        }
        final ImmutableList<FederatedSearchResultEntry> results = transformResults(offset, pageEntries);
        return new SearchResult<>(extractResultCount(offset, feed), results);
    }

    /**
     * The URL of the feed page for the given search. With simulated paging the page starts at the
     * first result and holds offset + numberOfResults entries.
     */
    @Nonnull
    public String getFeedUrl(final SearchParameters params, final int offset, final int numberOfResults,
                             final SearchAuthorizationCheckContext authorizationContext) {
        if (_urlTemplate == null) {
            throw new IllegalStateException("No urlTemplate configured for search provider " + _id);
        }
        final int startIndex = _simulatePaging ? 0 : offset;
        final long count = _simulatePaging ? (long) offset + numberOfResults : numberOfResults;
        final int countValue = (int) Math.min(count, Integer.MAX_VALUE);
        final int startPage = countValue > 0 ? (startIndex / countValue) + 1 : 1;
        return _urlTemplate
                .replace("{searchTerms}", URLEncoder.encode(Strings.nullToEmpty(params.getText()), StandardCharsets.UTF_8))
                .replace("{startIndex}", String.valueOf(startIndex))
                .replace("{startPage}", String.valueOf(startPage))
                .replace("{count}", String.valueOf(countValue));
    }

    /**
     * The total number of results. Plain OpenSearch feeds do not report it, so it is computed from
     * the entries: with simulated paging the feed holds all results up to the page, otherwise the
     * results before the page plus those on it.
     */
    protected int extractResultCount(final int offset, final SyndFeed feed) {
        final int entryCount = feed.getEntries().size();
        return _simulatePaging ? entryCount : offset + entryCount;
    }

    /**
     * Turns the feed entries of the page into result entries; entries without title or link are
     * dropped.
     */
    @Nonnull
    protected ImmutableList<FederatedSearchResultEntry> transformResults(final int offset, final List<SyndEntry> entries) {
        return ImmutableList.copyOf(Iterables.filter(Lists.transform(entries, _toResultEntry), Predicates.notNull()));
    }

    @Nonnull
    protected FederatedSearchResultEntry createResult(@Nonnull final String title, @Nonnull final String url, @Nullable final String content) {
        return new OpenSearchResultEntryBean(title, url, content);
    }

    @Nonnull
    protected SearchProviderCapabilities getCapabilities() {
        return SearchProviderType.OPEN_SEARCH;
    }

    @Override
    public SearchProvider getSearchProvider() {
        if (_id == null) {
            throw new IllegalStateException("No id configured for search provider " + this);
        }
        return new SearchProvider(new SearchProviderId(_id), getCapabilities());
    }

    @Nonnull
    private SyndFeed readFeed(@Nonnull final String feedUrl) {
        try {
            final URLConnection connection = URI.create(feedUrl).toURL().openConnection();
            connection.setConnectTimeout(_timeoutMillis);
            connection.setReadTimeout(_timeoutMillis);
            try (XmlReader reader = new XmlReader(connection)) {
                return new SyndFeedInput().build(reader);
            }
        } catch (final IOException | FeedException | IllegalArgumentException e) {
            LOG.error("Could not read OpenSearch feed " + feedUrl, e);
            throw new ServiceException("Could not read OpenSearch feed of search provider " + _id, e);
        }
    }

    /**
     * The id of this search provider; also the key of its i18n messages.
     */
    public void setId(@Nonnull final String id) {
        _id = id;
    }

    @CheckForNull
    public String getId() {
        return _id;
    }

    /**
     * The OpenSearch URL template of the feed, e.g.
     * "https://host/search?q={searchTerms}&amp;start={startIndex}&amp;rows={count}".
     */
    public void setUrlTemplate(@Nonnull final String urlTemplate) {
        _urlTemplate = urlTemplate;
    }

    /**
     * For feeds that ignore the paging parameters: the page is cut out of the feed's results.
     */
    public void setSimulatePaging(final boolean simulatePaging) {
        _simulatePaging = simulatePaging;
    }

    public void setTimeoutMillis(final int timeoutMillis) {
        _timeoutMillis = timeoutMillis;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + _id + ", urlTemplate=" + _urlTemplate + "]";
    }
}
