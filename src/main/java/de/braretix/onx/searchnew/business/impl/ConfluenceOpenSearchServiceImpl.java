/*
 * Adapts the generic OpenSearch feed client to Confluence. The feed URL built by the base class
 * can be extended with an impersonation flag and the current user's Confluence account name. That
 * name is looked up through the external id mapping for the configured system. The total hit count
 * is read from the feed description when it matches a text pattern, and otherwise from the base
 * class. The instance is configured through its setters, and validateConfig rejects impersonation
 * without a system id once injection is done.
 */
package de.braretix.onx.searchnew.business.impl;

import com.sun.syndication.feed.synd.SyndFeed;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.business.PersonExternalIdService;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderCapabilities;
import de.braretix.onx.searchnew.shared.model.SearchProviderType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import jakarta.annotation.PostConstruct;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implements search using the Confluence open search api.
 */
public class ConfluenceOpenSearchServiceImpl extends OpenSearchSearchService {

    /**
     * Regular pattern to find the number of results in a feed's description.
     */
    private static final Pattern COUNT_PATTERN = Pattern.compile(".*returned\\s(\\d+)\\s.*results.*");


    /**
     * Off by default; only setImpersonate turns it on.
     */
    private boolean _impersonate = false;

    /**
     * Stays null unless setSystemId is called; validateConfig requires it only when impersonation
     * is on.
     */
    private ExternalSystemId _systemId;

    @Autowired
    private PersonExternalIdService _personExternalIdService;


    public ConfluenceOpenSearchServiceImpl() {
        // Turns on the base class's simulated paging for every instance.
        this.setSimulatePaging(true);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getFeedUrl(final SearchParameters params,
                             final int offset,
                             final int numberOfResults,
                             final SearchAuthorizationCheckContext authorizationContext) {
        final String feedUrl = super.getFeedUrl(params, offset, numberOfResults, authorizationContext);
        // The flag is read on each call, so it applies to every URL built after it is set.
        if (_impersonate) {
            return getFeedUrlWithUserImpersonation(feedUrl, authorizationContext);
        } else {
            return feedUrl;
        }
    }


    @Override
    protected int extractResultCount(final int offset, final SyndFeed feed) {
        // Example: a description such as "Search returned 42 results" matches the whole pattern,
        // group 1 is "42", and the count is 42.
        final String description = feed.getDescription();
        if (description != null) {
            final Matcher matcher = COUNT_PATTERN.matcher(description);
            // matches needs the whole description to fit, and . does not match line breaks by
            // default, so a multi-line description falls through to the base class.
            if (matcher.matches()) {
                final String countString = matcher.group(1);
                if (NumberUtils.isNumber(countString)) {
                    // NumberUtils.toInt returns 0 if the digits do not fit in an int.
                    return NumberUtils.toInt(countString);
                }
            }
        }
        // Reached when there is no description, no match or no numeric count.
        return super.extractResultCount(offset, feed);
    }


    @Nonnull
    private String getFeedUrlWithUserImpersonation(
            @Nonnull final String feedUrl,
            @Nonnull final SearchAuthorizationCheckContext authorizationContext) {
        final PersonId personId = authorizationContext.getUserId();
        // The parameters are joined with &, so they extend the query string the base class already
        // built.
        return feedUrl + "&impersonation=true&user=" + getConfluenceUserName(personId);
    }


    @Nonnull
    private String getConfluenceUserName(final @Nonnull PersonId personId) {
        final ExternalPersonId externalUserId = _personExternalIdService.getExternalPersonId(personId, _systemId);
        // A user with no mapped account gets an empty name, which leaves nothing after "user=".
        return externalUserId != null ? externalUserId.getId() : "";
    }


    /**
     * If users are impersonated their confluence account name is appended to the feed URL.
     *
     * @param impersonate Defines if user impersonation is active.
     */
    public void setImpersonate(final boolean impersonate) {
        _impersonate = impersonate;
    }


    @Override
    protected SearchProviderCapabilities getCapabilities() {
        // SearchProviderType.CONFLUENCE serves as this provider's capabilities.
        return SearchProviderType.CONFLUENCE;
    }

    @Override
    public SearchProvider getSearchProvider() {
        return super.getSearchProvider();
    }


    /**
     * The id of the external system which is the base for user impersonation.
     *
     * @param systemIdString Confluence system ID.
     */
    public void setSystemId(@Nonnull final String systemIdString) {
        _systemId = new ExternalSystemId(systemIdString);
    }


    @PostConstruct
    public void validateConfig() {
        // Runs once after injection; throwing here stops the bean from being created instead of
        // building impersonated URLs with no system id.
        if (_impersonate && _systemId == null) {
            throw new IllegalStateException("No systemId configured for searchProvider " + this
                                                    + " although impersonate is set to true. Please specify the"
                                                    + " systemId in the applicationContext");
        }
    }
}
